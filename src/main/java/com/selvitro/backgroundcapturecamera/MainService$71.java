package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;
import android.util.Log;

import com.selvitro.backgroundcapturecamera.webrtccall.WebRTCClient;
import com.selvitro.backgroundcapturecamera.webrtccall.YUVConvertUtil;

import org.webrtc.VideoFrame;

import java.nio.ByteBuffer;

/**
 * The baby monitor's stream listener, set on WebRTCClient.onStreamWebRTCListener by
 * MainService.StartAndConnect. WebRTCClient reaches the service through the mainService field; the video sinks
 * hand their frames here.
 */
public final class MainService$71 implements WebRTCClient.OnStreamAudioListener {
    public final MainService mainService;
    public YUVConvertUtil yuvConvertUtil;

    public MainService$71(MainService mainService) {
        this.mainService = mainService;
    }

    /** A frame of the recorded stream: saved and sent to the viewer as a stream picture. */
    public void OnStreamBitmapListener(VideoFrame frame) {
        Bitmap bitmap = toBitmap(frame);
        if (bitmap != null) {
            new BabyViewerBitmapTask(mainService, true, bitmap, !"1".equals(mainService.mSharedPreferences.getString("listprefCamera", "0")), false).run();
        }
    }

    /** A periodic frame of the local camera: shown small and sent to the viewer as a JPEG. */
    public void OnStreamSnapI420Listener(VideoFrame frame) {
        MainService s = mainService;
        if (!s.IsLoadingBaby.compareAndSet(false, true)) {
            return;
        }
        Bitmap bitmap = toBitmap(frame);
        if (bitmap == null) {
            s.ClearIsLoadingBaby();
            return;
        }
        new BabyViewerBitmapTask(s, false, bitmap, !"1".equals(s.mSharedPreferences.getString("listprefCamera", "0")), false).run();
    }

    /** A frame (local or remote) for the motion detector. */
    public void OnStreamI420Listener(VideoFrame frame, boolean isRemote) {
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        try {
            mainService.OnMotionFrame(toNV21(i420), i420.getWidth(), i420.getHeight());
        } finally {
            i420.release();
        }
    }

    public Bitmap toBitmap(VideoFrame frame) {
        try {
            VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
            try {
                if (yuvConvertUtil == null) {
                    yuvConvertUtil = new YUVConvertUtil(mainService);
                }
                return yuvConvertUtil.yuv_nv21_2_Bitmap(toNV21(i420), i420.getWidth(), i420.getHeight(), frame.getRotation());
            } finally {
                i420.release();
            }
        } catch (Exception e) {
            Log.e("BccTAG", "MainService$71::" + e);
            return null;
        }
    }

    /** I420 planes (with their strides) into one NV21 array: Y, then V and U interleaved. */
    public static byte[] toNV21(VideoFrame.I420Buffer i420) {
        int width = i420.getWidth();
        int height = i420.getHeight();
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] nv21 = new byte[width * height + 2 * chromaWidth * chromaHeight];
        ByteBuffer y = i420.getDataY();
        ByteBuffer u = i420.getDataU();
        ByteBuffer v = i420.getDataV();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                nv21[row * width + col] = y.get(row * i420.getStrideY() + col);
            }
        }
        int pos = width * height;
        for (int row = 0; row < chromaHeight; row++) {
            for (int col = 0; col < chromaWidth; col++) {
                nv21[pos++] = v.get(row * i420.getStrideV() + col);
                nv21[pos++] = u.get(row * i420.getStrideU() + col);
            }
        }
        return nv21;
    }
}
