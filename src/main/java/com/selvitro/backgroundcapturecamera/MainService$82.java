package com.selvitro.backgroundcapturecamera;

import android.hardware.camera2.CameraCharacteristics;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import java.io.FileDescriptor;

/**
 * Sets up the video encoder and the MP4 muxer for a recording, then marks the service as recording
 * (ServiceState 30).
 */
public final class MainService$82 implements Runnable {
    public final MainService mainService;

    public MainService$82(MainService mainService) {
        this.mainService = mainService;
    }

    @Override
    public final void run() {
        final MainService mainService = this.mainService;
        // Without a preview size, 1920x1080 is used. The width and height also set the bitrate
        // below.
        if (mainService.mPreviewSize == null) {
            mainService.mPreviewSize = new Size(1920, 1080);
        }
        final int width = mainService.mPreviewSize.getWidth();
        final int height = mainService.mPreviewSize.getHeight();
        try {
            MediaFormat createVideoFormat;
            // An HEVC HDR format is kept only when the camera offers dynamic range profiles; otherwise it stays null
            selectFormat:
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    int[] iArr = (int[]) mainService.characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                    int length = iArr.length;
                    int i = 0;
                    while (true) {
                        if (i < length) {
                            if (iArr[i] == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DYNAMIC_RANGE_TEN_BIT) {
                                if (mainService.hdrProfile > 1) {
                                    if ((mainService.keys = mainService.characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES)) != null) {
                                        createVideoFormat = MediaFormat.createVideoFormat("video/hevc", width, height);
                                        mainService.keys.getSupportedProfiles();
                                        mainService.SelectHDRProfile((long) mainService.hdrProfile);
                                        // Only selectedHdrProfile values 2, 4 and 8 map to a codec
                                        // profile. Any other value gives -1, and then only
                                        // color-transfer is set.
                                        final int n = (mainService.selectedHdrProfile == 2L) ? MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10 : (mainService.selectedHdrProfile == 4L) ? MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10 : (mainService.selectedHdrProfile == 8L) ? MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus : -1;
                                        int integer;
                                        if (n == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10) {
                                            integer = MediaFormat.COLOR_TRANSFER_HLG;
                                        } else if (n != MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10 && n != MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus) {
                                            integer = MediaFormat.COLOR_TRANSFER_SDR_VIDEO;
                                        } else {
                                            integer = MediaFormat.COLOR_TRANSFER_ST2084;
                                        }
                                        createVideoFormat.setInteger("color-transfer", integer);
                                        if (n != -1) {
                                            createVideoFormat.setInteger("profile", n);
                                            createVideoFormat.setInteger("color-standard", MediaFormat.COLOR_STANDARD_BT2020);
                                            createVideoFormat.setInteger("color-range", MediaFormat.COLOR_RANGE_LIMITED);
                                            createVideoFormat.setFeatureEnabled("hdr-editing", true);
                                        }
                                        break selectFormat;
                                    }
                                    // Without dynamic range profiles, the HDR selection is reset
                                    // to 0 so the AVC branch below builds the format.
                                    mainService.selectedHdrProfile = 0L;
                                }
                                break;
                            } else {
                                i++;
                            }
                        } else {
                            break;
                        }
                    }
                }
                createVideoFormat = null;
            }
            // At or below 1 the HEVC format is dropped, or the null one replaced, and an AVC
            // format is built instead.
            if (mainService.selectedHdrProfile <= 1L) {
                mainService.isForceHDR = false;
                createVideoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
            }
            createVideoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            createVideoFormat.setInteger("frame-rate", 30);
            // This is 4 bits per pixel per second. For example, 1920x1080 gives 8,294,400 bit/s.
            createVideoFormat.setInteger("bitrate", width * height * 4);
            // One key frame per second.
            createVideoFormat.setInteger("i-frame-interval", 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                createVideoFormat.setInteger("rotation-degrees", mainService.Rotate);
            }
            if ("video/avc".equals(createVideoFormat.getString(MediaFormat.KEY_MIME))) {
                createVideoFormat.setInteger("profile", MediaCodecInfo.CodecProfileLevel.AVCProfileMain);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                createVideoFormat.setInteger("level", 256);
            }
            mainService.mediaCodec = MediaCodec.createEncoderByType(createVideoFormat.getString(MediaFormat.KEY_MIME));
            // MediaCodec only works asynchronously if the callback is set before configure.
            mainService.mediaCodec.setCallback(new MainService$84(mainService));
            mainService.mediaCodec.configure(createVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mainService.mediaCodec.start();
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
            // No recording without its encoder: the half-made codec is let go and the caller
            // (StartRecordingCamera2) reports that the recording cannot start.
            if (mainService.mediaCodec != null) {
                mainService.mediaCodec.release();
                mainService.mediaCodec = null;
            }
            throw new IllegalStateException(e);
        }
        mainService.InitFile();
        FileDescriptor fd = mainService.fd;
        mainService.AppendLogDebug("initMediaMuxer");
        try {
            // The FileDescriptor constructor of MediaMuxer exists only from API 26. Below that, no
            // muxer is created here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mainService.mediaMuxer = new MediaMuxer(fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } else {
                mainService.AppendLogError("needed Android 8 or higher");
                mainService.ToastMeVeryShort("needed Android 8 or higher", true);
            }
            // The orientation hint must be set before the muxer starts. That start happens in the
            // encoder callback's onOutputFormatChanged.
            mainService.mediaMuxer.setOrientationHint(mainService.Rotate);
            mainService.AppendLogDebug("Muxer rotation: " + mainService.Rotate);
        } catch (Exception e) {
            Log.e("BccTAG", "initMediaMuxer::" + e);
        }
        // These flags are set once the encoder runs, whether or not the muxer setup succeeded.
        mainService.isRecordMediaCodec = true;
        mainService.ServiceState = 30;
    }
}
