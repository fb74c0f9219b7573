/*
 * Runs one peer-to-peer WebRTC session and the data channel protocol on top of it. Signalling
 * events drive the setup: start builds a peer connection from the ICE server list with an optional
 * data channel and local stream, and SDP and ICE candidates are exchanged through the
 * SignallingClient singleton. On the data channel, a text header with a two-character tag and a
 * byte count is followed by raw chunks of at most 64000 bytes; onDataChannelMessage rebuilds these
 * into images, audio, status toasts or remote commands run on MainService. ProxyVideoSink
 * instances relay frames to renderers and can also feed the service. Bye tears everything down.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;


import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.Constants.StartFromPreviewWindowState;
import com.selvitro.backgroundcapturecamera.MainService;
import com.selvitro.backgroundcapturecamera.MainService$71;
import com.selvitro.backgroundcapturecamera.MainService$71$1;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public final class WebRTCClient implements SignallingClient.SignalingInterface {
    /**
     * Opus bitrate in kbps. When positive, every received offer and answer is rewritten by
     * setStartBitrate with maxaveragebitrate set to this value times 1000.
     */
    public int audioBitrate;

    public boolean IsViewer = false;
    /**
     * True from a size header until the announced byte count has been received. While it is set,
     * every data channel message is treated as payload, never as a header.
     */
    public boolean receivingFile;
    public boolean receivingSnapshot;
    /**
     * Next write position in imageFileBytes or audioFileBytes. Every header and every completed
     * file reset it to 0.
     */
    public int currentIndexPointer;
    public int incomingFileSize;
    public byte[] audioFileBytes;
    public byte[] imageFileBytes;
    public boolean incomingFileTypeImage;
    /**
     * Last state taken from an image header: 150, 30 or 90. The service is notified only when the
     * value changes.
     */
    public int BabyState;
    /**
     * Largest payload per data channel message. For example, a 150000-byte file goes out as a
     * header and then chunks of 64000, 64000 and 22000 bytes.
     */
    private static final int CHUNK_SIZE_WEBRTC = 64000;
    /**
     * Shared by SwitchRecordingLocalWebRTC and SwitchRecordingRemoteWebRTC. Each call flips it,
     * attaching a new file sink when it was true and detaching and releasing the sink when it was
     * false.
     */
    public boolean isShowingVideoNotRecording;
    public boolean isMotionWebRTCPhone;
    public boolean isMotionWebRTCRemote;
    public Activity act;
    public PeerConnectionFactory peerConnectionFactory;
    public MediaConstraints audioConstraints;
    public VideoSource videoSource;
    public VideoTrack localVideoTrack;
    public AudioTrack localAudioTrack;
    public SurfaceTextureHelper surfaceTextureHelper;
    public SurfaceViewRenderer localVideoView;
    public SurfaceViewRenderer remoteVideoView;
    public CameraVideoCapturer videoCapturerAndroid;
    public MediaStream localstream;
    public boolean isEGLInitAlready;
    public boolean isBlockIncomingAudio;
    public List<String> STUNList;
    public boolean IsVideoCompressionEnabled;
    public boolean enableLevelControl;
    public ProxyVideoSink localVideoSink;
    public ProxyVideoSink remoteVideoSink;
    public DataChannel localDataChannel;
    public VideoTrack remotevideoTrack;
    public String cameraID;
    public boolean IsWebRTCData, IsWebRTCAudio, IsWebRTCVideo;
    public SharedPreferences mSharedPreferences;
    /**
     * System.nanoTime of the last frame forwarded by any ProxyVideoSink of this client. Local and
     * remote sinks share it, so they throttle against one clock.
     */
    public long skipFrames;
    public boolean IsDirectStream;
    public PeerConnection localPeer;
    public EglBase rootEglBase;
    public String room;
    public int skipindex = 0;
    public VideoFileRenderer localVideoFileSink;
    public VideoFileRenderer remoteVideoFileSink;
    /**
     * Filled by getIceServers and handed to RTCConfiguration in onTryToStart, so it must be built
     * before a session starts.
     */
    public ArrayList peerIceServers;
    public OnStreamAudioListener onStreamWebRTCListener;
    public boolean noAudioProcessing;
    /**
     * Lets WebRTCClient$3 drop messages that arrive while a previous one is still being parsed.
     */
    public AtomicBoolean IsLoading;
    public boolean IsWebRTCSnap;
    /**
     * Outer field read by every ProxyVideoSink of this client. It keeps a recording-target
     * callback from starting while another is in progress.
     */
    public boolean isLockGPU;

    // Handles a data channel message: either a header ("-i", "-I", "-r", "-m" image, "-a" audio,
    // "-s" status, "-c" command) or a chunk of the file announced by the last header.
    public static void onDataChannelMessage(WebRTCClient client, ByteBuffer data) {
        // A heap buffer's backing array is used as is; a direct buffer is copied into a new array
        // sized to its remaining bytes.
        byte[] bytes;
        if (data.hasArray()) {
            bytes = data.array();
        } else {
            bytes = new byte[data.remaining()];
            data.get(bytes);
        }

        // Payload mode: bytes are copied into the buffer chosen by the last header until
        // incomingFileSize is reached.
        if (client.receivingFile) {
            for (byte b : bytes) {
                // Bytes past the announced size are discarded, so an oversized chunk never leaks
                // into the next header.
                if (client.currentIndexPointer >= client.incomingFileSize) {
                    break;
                }
                if (client.incomingFileTypeImage) {
                    client.imageFileBytes[client.currentIndexPointer++] = b;
                } else {
                    client.audioFileBytes[client.currentIndexPointer++] = b;
                }
            }

            // Completion is checked after every message. A 150000-byte image completes on the
            // third chunk: 64000, then 128000, then 150000. A zero-size header leaves
            // receivingFile set, so the next message is consumed as an empty file, whatever it
            // contains.
            if (client.currentIndexPointer == client.incomingFileSize) {
                if (client.incomingFileTypeImage) {
                    if (client.onStreamWebRTCListener != null) {
                        MainService service = ((MainService$71) client.onStreamWebRTCListener).mainService;
                        // The -I header set receivingSnapshot. That selects the snapshot task;
                        // otherwise the regular bitmap task decodes the bytes.
                        if (!client.receivingSnapshot) {
                            service.new LoadBitmapAsyncTask().execute(new byte[][]{client.imageFileBytes});
                        } else {
                            service.new LoadBitmapSnapshotAsyncTask().execute(new byte[][]{client.imageFileBytes});
                        }
                    }
                    // Both flags and the pointer are reset even when no listener is attached, so
                    // the next message is read as a header again.
                    client.receivingFile = false;
                    client.receivingSnapshot = false;
                    client.currentIndexPointer = 0;
                } else {
                    if (client.onStreamWebRTCListener != null) {
                        MainService service = ((MainService$71) client.onStreamWebRTCListener).mainService;
                        service.AppendLogDebug("MainService :: Audio FIRED");
                        // The complete audio buffer is passed to the service in one call.
                        service.startStreaming(client.audioFileBytes);
                    }
                    client.receivingFile = false;
                    client.currentIndexPointer = 0;
                }
            }
        } else {
            // Headers are decoded with the platform default charset, the same charset sendImage,
            // sendAudio and SendCommandMessage use to encode them.
            String convertString = new String(bytes, Charset.defaultCharset());
            // A message shorter than two characters throws StringIndexOutOfBoundsException here,
            // and this method does not catch it.
            String header = convertString.substring(0, 2);

            if (header.equals("-I") || header.equals("-i") || header.equals("-m") || header.equals("-r")) {
                // Stream state: 150 for "-i" and "-I", 30 for "-r", 90 for "-m"
                int newState = 150;
                if (header.equals("-r")) {
                    newState = 30;
                } else if (header.equals("-m")) {
                    newState = 90;
                }
                // Only the uppercase -I marks a snapshot. The flag is set before the size is
                // checked, and a negative size clears it again.
                if (header.equals("-I")) {
                    client.receivingSnapshot = true;
                }

                // The state change and the service notification happen before the size is parsed,
                // so they take effect even when parsing then fails.
                if (client.BabyState != newState) {
                    client.BabyState = newState;
                    if (client.onStreamWebRTCListener != null) {
                        MainService$71 listener = (MainService$71) client.onStreamWebRTCListener;
                        MainService service = listener.mainService;
                        service.AppendLogDebug("Stat changed:" + newState);
                        // The state is posted to the service's main looper inside a
                        // MainService$71$1, so that callback runs on the main thread rather than
                        // the data channel thread.
                        new Handler(service.getMainLooper()).post(new MainService$71$1(listener, newState));
                    }
                }

                convertString = convertString.substring(2, convertString.length());
                // For example, "-r48213" gives state 30 and a new 48213-byte image buffer.
                // parseInt throws NumberFormatException on any non-digit, and nothing here catches
                // it.
                int size = Integer.parseInt(convertString);
                if (size < 0) {
                    Log.e("BccTAG", "Invalid image size:" + size);
                    client.receivingSnapshot = false;
                    return;
                }
                client.incomingFileTypeImage = true;
                client.incomingFileSize = size;
                client.currentIndexPointer = 0;
                // A fresh buffer is allocated for every header. A file still incomplete when a
                // header arrives cannot occur, because while receivingFile is set messages never
                // reach this branch.
                client.imageFileBytes = new byte[client.incomingFileSize];
                client.receivingFile = true;
            } else if (header.equals("-a")) {
                convertString = convertString.substring(2, convertString.length());
                int size = Integer.parseInt(convertString);
                if (size < 0) {
                    Log.e("BccTAG", "Invalid audio size:" + size);
                    return;
                }
                client.incomingFileTypeImage = false;
                client.incomingFileSize = size;
                client.currentIndexPointer = 0;
                // Audio uses the same framing as images but has no state change and no snapshot
                // flag.
                client.audioFileBytes = new byte[client.incomingFileSize];
                client.receivingFile = true;
            } else if (header.equals("-s")) {
                convertString = convertString.substring(2, convertString.length());
                // Only the exact texts Vibrate and Alarm count as motion events. They increment
                // imageFileCounter, refresh the notification and show a short toast; any other
                // status text is shown as a toast as it is.
                if (!convertString.equals("Vibrate") && !convertString.equals("Alarm")) {
                    if (client.onStreamWebRTCListener != null) {
                        MainService service = ((MainService$71) client.onStreamWebRTCListener).mainService;
                        service.ToastMe$21(convertString);
                    }
                } else {
                    if (client.onStreamWebRTCListener != null) {
                        MainService service = ((MainService$71) client.onStreamWebRTCListener).mainService;
                        service.imageFileCounter++;
                        service.updateNotification();
                        service.ToastMeVeryShort("Motion detected", false);
                    }
                }
            } else if (header.equals("-c")) {
                // Commands are matched by exact text. An unknown command is logged as an error,
                // and without a listener every command is ignored. Most commands are gated by
                // EligableForPremiumContentBaby$1 and do nothing when it returns false.
                String command = convertString.substring(2, convertString.length());
                if (client.onStreamWebRTCListener != null) {
                    MainService service = ((MainService$71) client.onStreamWebRTCListener).mainService;
                    service.AppendLogDebug("MainService::BabyCommand::" + command);
                    if (command.equals("BabyRecord")) {
                        if (service.EligableForPremiumContentBaby$1()) {
                            // In WebRTC video-stream mode recording flips the WebRTC target.
                            // Otherwise the start-and-record action is posted, unless ServiceState
                            // is 30.
                            if (service.IsBabyVideoStream) {
                                service.FlipRecordingWebRTCTarget();
                            } else {
                                Intent intent = new Intent();
                                if (service.ServiceState != 30) {
                                    service.AppendLogDebug("MainService::WearOSMessage::StartRecording");
                                    intent.setAction("com.selvitro.backgroundcapturecamera.action.StartAndRecord");
                                    service.StopSecondBackgroundThread();
                                    Handler mBackgroundHandler = service.mBackgroundHandler;
                                    if (mBackgroundHandler != null) {
                                        // removeCallbacksAndMessages(null) discards everything
                                        // still queued on the background handler before the new
                                        // action is posted. When the handler is null, the command
                                        // is dropped without a log entry.
                                        mBackgroundHandler.removeCallbacksAndMessages(null);
                                        BabyMonitorHelper.postStartCommand(service, intent, service.mBackgroundHandler);
                                    }
                                } else {
                                    service.AppendLogError("Error Baby:MESSAGE_TEXT_COMMAND_BABY_RECORDING:ServiceState::" + service.ServiceState);
                                }
                            }
                        }
                    } else if (command.equals("BabyStopRecording")) {
                        if (service.EligableForPremiumContentBaby$1()) {
                            Intent intent = new Intent();
                            // The stop action is posted when the service was not started from the
                            // preview window. Otherwise it is posted only when ServiceState is 30.
                            if (service.startFromPreviewWindowState == StartFromPreviewWindowState.NotAtAll) {
                                intent.setAction("com.selvitro.backgroundcapturecamera.action.StopRecord");
                                Handler mBackgroundHandler = service.mBackgroundHandler;
                                if (mBackgroundHandler != null) {
                                    mBackgroundHandler.removeCallbacksAndMessages(null);
                                    BabyMonitorHelper.postStartCommand(service, intent, service.mBackgroundHandler);
                                }
                            } else if (service.ServiceState == 30) {
                                intent.setAction("com.selvitro.backgroundcapturecamera.action.StopRecord");
                                Handler mBackgroundHandler = service.mBackgroundHandler;
                                if (mBackgroundHandler != null) {
                                    mBackgroundHandler.removeCallbacksAndMessages(null);
                                    BabyMonitorHelper.postStartCommand(service, intent, service.mBackgroundHandler);
                                }
                            }
                        }
                    } else if (command.equals("BabyStopAndKill")) {
                        // StopAndKill is the one recording command here without the premium check.
                        Intent intent = new Intent();
                        service.AppendLogDebug("MainService::WearOSMessage::StopAndKill");
                        intent.setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill");
                        Handler mBackgroundHandler = service.mBackgroundHandler;
                        if (mBackgroundHandler != null) {
                            mBackgroundHandler.removeCallbacksAndMessages(null);
                            BabyMonitorHelper.postStartCommand(service, intent, service.mBackgroundHandler);
                        }
                    } else if (command.equals("BabyRecordLocal")) {
                        if (service.EligableForPremiumContentBaby$1()) {
                            if (service.IsBabyVideoStream) {
                                try {
                                    if (service.webRTCClient != null) {
                                        service.AppendLogDebug("FlipRecordingWebRTCLocal::" + service.IsRecordingWebRTCLocal);
                                        // The sink is toggled first. IsRecordingWebRTCLocal is a
                                        // separate flag from the client's
                                        // isShowingVideoNotRecording; its old value only picks the
                                        // toast and reply text, and false means recording has just
                                        // started.
                                        service.webRTCClient.SwitchRecordingLocalWebRTC();
                                        if (!service.IsRecordingWebRTCLocal) {
                                            service.IsRecordingWebRTCLocal = true;
                                            service.ToastMeVeryShort("Start recording", true);
                                            service.SendText("Recording started");
                                        } else {
                                            service.IsRecordingWebRTCLocal = false;
                                            service.ToastMeVeryShort("Recording stopped", true);
                                            service.SendText("Recording finished");
                                        }
                                    }
                                } catch (Exception e) {
                                    service.AppendLogError(e.toString());
                                }
                            } else {
                                Intent intent = new Intent();
                                if (service.ServiceState != 30) {
                                    service.AppendLogDebug("MainService::WearOSMessage::StartRecording");
                                    intent.setAction("com.selvitro.backgroundcapturecamera.action.StartAndRecord");
                                    service.StopSecondBackgroundThread();
                                    Handler mBackgroundHandler = service.mBackgroundHandler;
                                    if (mBackgroundHandler != null) {
                                        mBackgroundHandler.removeCallbacksAndMessages(null);
                                        BabyMonitorHelper.postStartCommand(service, intent, service.mBackgroundHandler);
                                    }
                                } else {
                                    service.AppendLogError("Error Baby:MESSAGE_TEXT_COMMAND_BABY_RECORDING:ServiceState::" + service.ServiceState);
                                }
                            }
                        }
                    } else if (command.equals("BabyCaptureImage")) {
                        if (service.EligableForPremiumContentBaby$1()) {
                            Intent intent = new Intent();
                            service.AppendLogDebug("MainService::WearOSMessage::CaptureImage");
                            int serviceState = service.ServiceState;
                            // In state 60 or 30 the next-snapshot flag is set and the snapshot
                            // action is posted, without clearing the handler queue. In state 150
                            // only the flag is set and nothing is posted. Any other state does
                            // nothing.
                            if (serviceState != 60 && serviceState != 30) {
                                if (serviceState == 150) {
                                    service.AppendLogDebug("Constants.STATE_FOREGORUNDSERVICE.PREVIEW_INIT:Baby::Nextsnapshot big image");
                                    service.IsNextSnapShotImageReader.set(true);
                                }
                            } else {
                                intent.setAction("com.selvitro.backgroundcapturecamera.action.MakeSnapshotFromCameraFragment");
                                service.IsNextSnapShotImageReader.set(true);
                                BabyMonitorHelper.postStartCommand(service, intent, service.mBackgroundHandler);
                            }
                        }
                    } else if (command.equals("BabyFlipFlash")) {
                        service.AppendLogDebug("MainService::Baby::FlipFlash");
                        Intent intent = new Intent();
                        intent.setAction("com.selvitro.backgroundcapturecamera.action.Flip");
                        Handler mBackgroundHandler = service.mBackgroundHandler;
                        if (mBackgroundHandler != null) {
                            mBackgroundHandler.removeCallbacksAndMessages(null);
                            BabyMonitorHelper.postStartCommand(service, intent, service.mBackgroundHandler);
                        }
                    } else if (command.equals("BabyZoomOut")) {
                        if (service.EligableForPremiumContentBaby$1()) {
                            if (service.IsBabyVideoStreamToPC) {
                                // When streaming to a PC, zooming out changes only the local
                                // renderer's scaling; the camera zoom is left alone.
                                service.webRTCClient.localVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                            } else {
                                service.AppendLogDebug("MainService::ZoomOut");
                                float zoom = service.zoom;
                                // Zoom steps down by 100 only from 200 or more. For example, 250
                                // becomes 150, and 150 stays 150.
                                service.zoom = zoom >= 200.0F ? zoom - 100.0F : zoom;
                                // commit writes the preference synchronously, so the preview
                                // restart that follows reads the new zoom.
                                service.mSharedPreferences.edit().putFloat("ZoomPreviewFloat", service.zoom).commit();
                                if (service.IsCamera2) {
                                    service.FlingUpCameraOnPreview(false, false);
                                } else {
                                    service.ToastMeVeryShort("Select Camera2API", true);
                                }
                            }
                        }
                    } else if (command.equals("BabyZoomIn")) {
                        if (service.EligableForPremiumContentBaby$1()) {
                            service.AppendLogDebug("MainService::ZoomIn");
                            if (service.IsCamera2) {
                                float zoom = service.zoom;
                                // Zoom steps up by 100 only while the result stays within zoomMax.
                                // With zoomMax 1000, 900 becomes 1000 but 950 stays 950.
                                service.zoom = zoom <= service.zoomMax - 100.0F ? zoom + 100.0F : zoom;
                                service.mSharedPreferences.edit().putFloat("ZoomPreviewFloat", service.zoom).commit();
                                if (service.IsCamera2) {
                                    service.FlingUpCameraOnPreview(false, false);
                                } else {
                                    service.ToastMeVeryShort("Select Camera2API", true);
                                }
                                service.AppendLogDebug("MainService::Zoomin");
                            } else {
                                service.ToastMeVeryShort("Select Camera2API", true);
                            }
                        }
                    } else if (command.equals("BabySwitchCamera")) {
                        if (service.IsCamera2) {
                            service.AppendLogDebug("MainService::ChangeCaMERA::WebRTC::");
                            if (service.IsBabyVideoStream) {
                                // The preference holds a camera id string. "0" becomes "1", and
                                // any other value becomes "0".
                                if (service.mSharedPreferences.getString("listprefCamera", "0").equals("0")) {
                                    service.mSharedPreferences.edit().putString("listprefCamera", "1").apply();
                                } else {
                                    service.mSharedPreferences.edit().putString("listprefCamera", "0").apply();
                                }
                                // Rebuild the local capturer and video track for the newly selected camera
                                WebRTCClient webRTCClient = service.webRTCClient;
                                Log.e("BccTAG", "SwitchTest");
                                // Old video pieces are taken down in order: sink detached, track
                                // removed from the stream, track disposed, capturer stopped and
                                // disposed. The stream then never holds a disposed track.
                                webRTCClient.localVideoTrack.removeSink(webRTCClient.localVideoSink);
                                webRTCClient.localVideoSink = null;
                                webRTCClient.localstream.removeTrack(webRTCClient.localVideoTrack);
                                webRTCClient.localVideoTrack.dispose();
                                try {
                                    webRTCClient.videoCapturerAndroid.stopCapture();
                                    webRTCClient.videoCapturerAndroid.dispose();
                                } catch (Exception e) {
                                    Log.e("BccTAG", e.toString());
                                }
                                // createCameraCapturer reads listprefCamera again, so it uses the
                                // id written just above. It returns null when that id cannot be
                                // opened.
                                webRTCClient.videoCapturerAndroid = webRTCClient.createCameraCapturer(new Camera2Enumerator(webRTCClient.act));
                                if (webRTCClient.videoCapturerAndroid != null) {
                                    if (webRTCClient.videoSource != null) {
                                        webRTCClient.videoSource.dispose();
                                    }
                                    if (webRTCClient.surfaceTextureHelper != null) {
                                        webRTCClient.surfaceTextureHelper.dispose();
                                    }
                                    // The old source and texture helper are disposed first. The
                                    // new helper takes the current thread's name as its thread
                                    // name.
                                    webRTCClient.surfaceTextureHelper = SurfaceTextureHelper.create(Thread.currentThread().getName(),
                                            webRTCClient.rootEglBase.getEglBaseContext());
                                    webRTCClient.videoSource = webRTCClient.peerConnectionFactory.createVideoSource(webRTCClient.videoCapturerAndroid.isScreencast());
                                    webRTCClient.videoCapturerAndroid.initialize(webRTCClient.surfaceTextureHelper, webRTCClient.act,
                                            webRTCClient.videoSource.getCapturerObserver());
                                }
                                webRTCClient.localVideoTrack = webRTCClient.peerConnectionFactory.createVideoTrack("100", webRTCClient.videoSource);
                                VideoCapturer videoCapturer = webRTCClient.videoCapturerAndroid;
                                if (videoCapturer != null) {
                                    // Capture restarts at 1024x720 and 30 fps after the new track
                                    // exists.
                                    videoCapturer.startCapture(1024, 720, 30);
                                }
                                if (webRTCClient.isMotionWebRTCPhone && webRTCClient.IsDirectStream) {
                                    // Motion on the phone in direct-stream mode makes the local
                                    // sink forward frames for both motion and snapshots; in every
                                    // other case it only relays.
                                    webRTCClient.localVideoSink = webRTCClient.new ProxyVideoSink(true, true, false);
                                } else {
                                    webRTCClient.localVideoSink = webRTCClient.new ProxyVideoSink(false, false, false);
                                }
                                webRTCClient.localVideoTrack.addSink(webRTCClient.localVideoSink);
                                ProxyVideoSink localSink = webRTCClient.localVideoSink;
                                // Synchronized on the sink for the same reason as in
                                // WebRTCClient$4: onFrame reads target under this monitor.
                                synchronized (localSink) {
                                    localSink.target = webRTCClient.localVideoView;
                                }
                                // The new track is added back to the existing localstream. No new
                                // offer is created here.
                                webRTCClient.localstream.addTrack(webRTCClient.localVideoTrack);
                            } else {
                                // Outside WebRTC video-stream mode the camera switch is handled by
                                // restarting the preview.
                                service.StopSecondBackgroundThread();
                                service.FlingUpCameraOnPreview(true, false);
                            }
                        } else {
                            service.beginSendMessageToWear$1("Switch to Camera2API");
                        }
                    } else if (command.equals("BabyMotionStart")) {
                        if (service.IsCamera2) {
                            service.AppendLogDebug("MainService::Motion Start");
                            Intent intent = new Intent();
                            intent.setAction("com.selvitro.backgroundcapturecamera.action.StartMotionDetection");
                            Handler mBackgroundHandler = service.mBackgroundHandler;
                            if (mBackgroundHandler != null) {
                                mBackgroundHandler.removeCallbacksAndMessages(null);
                                BabyMonitorHelper.postStartCommand(service, intent, service.mBackgroundHandler);
                            }
                        } else {
                            service.beginSendMessageToWear$1("Switch to Camera2API");
                        }
                    } else if (command.equals("BabyPreview")) {
                        if (service.IsCamera2) {
                            service.AppendLogDebug("MainService::Preview Start");
                            Intent intent = new Intent();
                            intent.setAction("com.selvitro.backgroundcapturecamera.action.StartPreviewService");
                            Handler mBackgroundHandler = service.mBackgroundHandler;
                            if (mBackgroundHandler != null) {
                                mBackgroundHandler.removeCallbacksAndMessages(null);
                                BabyMonitorHelper.postStartCommand(service, intent, service.mBackgroundHandler);
                            }
                        } else {
                            service.beginSendMessageToWear$1("Switch to Camera2API");
                        }
                    } else if (command.equals("BabyStreamSwitch")) {
                        // Only the stored camera choice is toggled; nothing is restarted here.
                        if (service.mSharedPreferences.getString("listprefCamera", "0").equals("0")) {
                            service.mSharedPreferences.edit().putString("listprefCamera", "1").apply();
                        } else {
                            service.mSharedPreferences.edit().putString("listprefCamera", "0").apply();
                        }
                    } else {
                        service.AppendLogError("Not recognize::".concat(command));
                    }
                }
            }
        }
    }

    /**
     * Adds an opus maxaveragebitrate of bitRate kbps, written in bits per second, to an SDP. The
     * first opus rtpmap line gives the payload type. If an fmtp line for it exists, the value is
     * appended to that line; otherwise a new fmtp line is inserted after the rtpmap line. For
     * example, with bitRate 32, "a=fmtp:111 minptime=10" becomes "a=fmtp:111 minptime=10;
     * maxaveragebitrate=32000". Without an opus rtpmap the input is returned unchanged.
     */
    public static String setStartBitrate(int bitRate, String sdpDescription) {
        // Lines are split on CRLF only. The rebuilt text ends every line, including the last, with
        // CRLF.
        String[] lines = sdpDescription.split("\r\n");
        int rtpmapLineIndex = -1;
        boolean sdpFormatUpdated = false;
        String codecRtpMap = null;
        // Search for codec rtpmap in format
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) opus(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }
        if (codecRtpMap == null) {
            Log.w("BccTAG", "No rtpmap for opus codec");
            return sdpDescription;
        }
        String aLine = lines[rtpmapLineIndex];
        // The fmtp pattern matches only when the first parameter after the payload type is a word,
        // an equals sign and digits, such as "useinbandfec=1".
        String regex2 = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        Pattern codecPattern2 = Pattern.compile(regex2);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher2 = codecPattern2.matcher(lines[i]);
            if (codecMatcher2.matches()) {
                aLine = lines[i];
                lines[i] += "; " + "maxaveragebitrate" + "=" + bitRate * 1000;
                sdpFormatUpdated = true;
                break;
            }
        }
        StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            newSdpDescription.append(lines[i]).append("\r\n");
            // This runs only when no fmtp line matched, so the new line is placed directly after
            // the opus rtpmap line it belongs to.
            if (!sdpFormatUpdated && (i == rtpmapLineIndex)) {
                String bitrateSet;
                bitrateSet = "a=fmtp:" + codecRtpMap + " " + "maxaveragebitrate=" + bitRate * 1000;
                newSdpDescription.append(bitrateSet).append("\r\n");
            }
        }
        return newSdpDescription.toString();

    }

    /**
     * Ends the session in a fixed sequence: announce bye and close signalling, close the peer,
     * release remote recording, reset signalling flags, stop the capturer and detach the local
     * sink, release both renderers, then release the EGL base. Each step has its own try, so a
     * failure in one does not stop the rest.
     */
    public void Bye() {
        try {
            SignallingClient.getInstance().emitMessage("bye");
            SignallingClient.getInstance().close();
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
        try {
            if (localPeer != null) {
                // With localPeer null, onAnswerReceived and onIceCandidateReceived return early
                // and onAddStream ignores new streams.
                localPeer.close();
                localPeer = null;
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
        try {
            if (remoteVideoFileSink != null) {
                remotevideoTrack.removeSink(remoteVideoFileSink);
                remoteVideoFileSink.release();
                remoteVideoFileSink = null;
            }
        } catch (Exception e) {
            Log.e("BccTAG", "remoteVideoFileSink::" + e.toString());
            e.printStackTrace();
        }

        try {
            // All three flags are cleared, so the next onTryToStart waits for the channel to be
            // ready again. Unlike onRemoteHangUp, this side does not become the initiator.
            SignallingClient.getInstance().isInitiator = false;
            SignallingClient.getInstance().isChannelReady = false;
            SignallingClient.getInstance().isStarted = false;
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }

        try {
            if (videoCapturerAndroid != null) {
                videoCapturerAndroid.stopCapture();
                videoCapturerAndroid.dispose();
                videoCapturerAndroid = null;
            }
            if (localVideoTrack != null) {
                localVideoTrack.removeSink(localVideoSink);
                localVideoSink = null;
                if (localstream != null) {
                    localstream.removeTrack(localVideoTrack);
                }
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }

        try {
            if (localVideoView != null) {
                localVideoView.clearImage();
                localVideoView.release();
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
        try {
            if (remoteVideoView != null) {
                remoteVideoView.clearImage();
                remoteVideoView.release();
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
        try {
            if (rootEglBase != null) {
                // The EGL base is released last, after both renderers that were initialized
                // against its context.
                rootEglBase.release();
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Prefixes the text with -c so the receiving parser runs it as a command. If the receiver is
     * in the middle of a file, the message is consumed as payload bytes instead.
     */
    public void SendCommandMessage(String data) {
        if (localDataChannel == null) {
            return;
        }
        try {
            data = "-c".concat(data);
            ByteBuffer buffer = ByteBuffer.wrap(data.getBytes(Charset.defaultCharset()));
            localDataChannel.send(new DataChannel.Buffer(buffer, false));
        } catch (Exception e) {
            Log.e("BccTAG", "sendMessage:" + e.toString());
        }
    }

    /**
     * Sends the text as is, with no header, as one non-binary message. The receiving
     * WebRTCClient$2$1 expects Base64 image text in exactly this form outside direct-stream mode.
     */
    public void SendWebSiteImageMessage(String data) {
        if (localDataChannel == null) {
            return;
        }
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data.getBytes(Charset.defaultCharset()));
            localDataChannel.send(new DataChannel.Buffer(buffer, false));
        } catch (Exception e) {
            Log.e("BccTAG", "sendMessage:" + e.toString());
        }
    }

    /**
     * Sends a "-a<length>" header, then the audio in 64000-byte chunks and one shorter remainder.
     * For example, 70000 bytes send "-a70000", then 64000 and 6000 bytes. Empty audio sends only
     * "-a0".
     */
    public void sendAudio(byte[] audio) {
        if (localDataChannel == null) {
            return;
        }
        try {
            int lengthoffile = audio.length;
            int fullChuncks = lengthoffile / CHUNK_SIZE_WEBRTC;
            int rest = lengthoffile % CHUNK_SIZE_WEBRTC;

            // Send header
            String header = "-a" + lengthoffile;
            ByteBuffer buffer = ByteBuffer.wrap(header.getBytes(Charset.defaultCharset()));
            localDataChannel.send(new DataChannel.Buffer(buffer, false));

            for (int index = 0; index < fullChuncks; index++) {
                ByteBuffer buffer2 = ByteBuffer.wrap(audio, index * CHUNK_SIZE_WEBRTC, CHUNK_SIZE_WEBRTC);
                localDataChannel.send(new DataChannel.Buffer(buffer2, false));
            }
            if (rest > 0) {
                ByteBuffer buffer2 = ByteBuffer.wrap(audio, fullChuncks * CHUNK_SIZE_WEBRTC, rest);
                localDataChannel.send(new DataChannel.Buffer(buffer2, false));
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }

    /**
     * The header tag tells the receiver how to treat the image. Snapshot mode always sends -I.
     * Otherwise fps 30 sends -r, fps 90 sends -m, and any other fps sends -i; the receiver maps
     * these to states 30, 90 and 150. Chunking is the same as in sendAudio.
     */
    public void sendImage(byte[] imagetosend, int fps, boolean isSnapshotMode) {
        if (localDataChannel == null) {
            return;
        }
        try {
            int lengthoffile = imagetosend.length;
            int fullChuncks = lengthoffile / CHUNK_SIZE_WEBRTC;
            int rest = lengthoffile % CHUNK_SIZE_WEBRTC;
            String header;
            if (isSnapshotMode) {
                header = "-I" + lengthoffile;
            } else {
                header = "-i" + lengthoffile;
                if (fps == 30) {
                    header = "-r" + lengthoffile;
                } else if (fps == 90) {
                    header = "-m" + lengthoffile;
                }
            }
            ByteBuffer buffer = ByteBuffer.wrap(header.getBytes(Charset.defaultCharset()));
            localDataChannel.send(new DataChannel.Buffer(buffer, false));

            for (int index = 0; index < fullChuncks; index++) {
                ByteBuffer buffer2 = ByteBuffer.wrap(imagetosend, index * CHUNK_SIZE_WEBRTC, CHUNK_SIZE_WEBRTC);
                localDataChannel.send(new DataChannel.Buffer(buffer2, false));
            }
            if (rest > 0) {
                ByteBuffer buffer2 = ByteBuffer.wrap(imagetosend, fullChuncks * CHUNK_SIZE_WEBRTC, rest);
                localDataChannel.send(new DataChannel.Buffer(buffer2, false));
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }

    /**
     * A true flag creates and attaches a new file sink on the local track. A false flag detaches
     * and releases the current one. The local sink field is never cleared, so a later release acts
     * on the last sink created.
     */
    public void SwitchRecordingLocalWebRTC() {
        try {
            if (isShowingVideoNotRecording) {
                isShowingVideoNotRecording = false;
                localVideoFileSink = new VideoFileRenderer(rootEglBase.getEglBaseContext());
                localVideoTrack.addSink(localVideoFileSink);
            } else {
                isShowingVideoNotRecording = true;
                localVideoTrack.removeSink(localVideoFileSink);
                localVideoFileSink.release();
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }


    /**
     * Same toggle as the local version but on the remote track. It shares
     * isShowingVideoNotRecording, so the two cannot be toggled independently.
     */
    public void SwitchRecordingRemoteWebRTC() {
        try {
            if (isShowingVideoNotRecording) {
                isShowingVideoNotRecording = false;
                remoteVideoFileSink = new VideoFileRenderer(rootEglBase.getEglBaseContext());
                remotevideoTrack.addSink(remoteVideoFileSink);
            } else {
                isShowingVideoNotRecording = true;
                remotevideoTrack.removeSink(remoteVideoFileSink);
                remoteVideoFileSink.release();
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }

    /**
     * Loads the default preferences on first use and opens the camera whose id is stored in
     * listprefCamera, with "0" as the default. Returns null when the enumerator cannot create a
     * capturer for that id.
     */
    public CameraVideoCapturer createCameraCapturer(Camera2Enumerator enumerator) {
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(act);
        }
        cameraID = mSharedPreferences.getString("listprefCamera", "0");
        CameraVideoCapturer videoCapturer;
        videoCapturer = enumerator.createCapturer(cameraID, null);
        enumerator.isFrontFacing(cameraID);

        if (videoCapturer != null) {
            return videoCapturer;
        }
        return null;
    }

    /**
     * Builds the peer connection only when signalling reports the channel ready and no session
     * started. Any previous data channel and peer are disposed first. It then creates a new peer
     * with WebRTCClient$2, an optional data channel with WebRTCClient$3, and in direct-stream mode
     * for a non-viewer, a local stream. Only the initiator creates an offer, through
     * WebRTCClient$5.
     */
    @Override
    public void onTryToStart() {
        if (!SignallingClient.getInstance().isStarted && SignallingClient.getInstance().isChannelReady) {
            // peerIceServers must already be filled by getIceServers.
            PeerConnection.RTCConfiguration rtcConfig =
                    new PeerConnection.RTCConfiguration(peerIceServers);
            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
            rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
            // Plan B matches the stream-based addStream and removeStream calls used in this class.
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.PLAN_B;
            rtcConfig.candidateNetworkPolicy =
                    PeerConnection.CandidateNetworkPolicy.ALL;

            if (localDataChannel != null) {
                // The observer is unregistered before close, so no callback reaches WebRTCClient$3
                // for a channel that is being disposed.
                localDataChannel.unregisterObserver();
                localDataChannel.close();
                localDataChannel.dispose();
                localDataChannel = null;
            }
            if (localPeer != null) {
                if (localstream != null) {
                    localPeer.removeStream(localstream);
                }
                localPeer.dispose();
                localPeer = null;
            }
            localPeer = peerConnectionFactory.createPeerConnection(rtcConfig, new WebRTCClient$2(this));

            if (IsWebRTCData) {
                DataChannel.Init dcInit = new DataChannel.Init();
                // The channel uses default Init settings, which are ordered. onDataChannelMessage
                // depends on chunks arriving in the order they were sent.
                localDataChannel = localPeer.createDataChannel("sendDataChannel", dcInit);
                localDataChannel.registerObserver(new WebRTCClient$3(this));
            }

            if (IsDirectStream) {
                try {
                    if (!IsViewer) {
                        if (IsDirectStream) {
                            long st = System.currentTimeMillis();
                            localstream = peerConnectionFactory.createLocalMediaStream("102");
                            // localAudioTrack and localVideoTrack are not created here but taken
                            // from the fields. Audio is added only when the chkBabySendAudio
                            // preference is on, which is the default.
                            if (IsWebRTCAudio && mSharedPreferences.getBoolean("chkBabySendAudio", true)) {
                                localstream.addTrack(localAudioTrack);
                            }
                            if (IsWebRTCVideo) {
                                localstream.addTrack(localVideoTrack);
                            }
                            localPeer.addStream(localstream);
                            long ed = System.currentTimeMillis();
                        }
                    }
                } catch (Exception e) {
                    Log.e("BccTAG", "addStreamToLocalPeer::" + e.toString());
                }
            }

            // isStarted is set before the offer, so a repeated onTryToStart or onOfferReceived
            // does not build a second peer.
            SignallingClient.getInstance().isStarted = true;
            if (SignallingClient.getInstance().isInitiator) {
                MediaConstraints sdpMediaConstraints = new MediaConstraints();
                // Outside direct-stream mode the offer asks to receive neither audio nor video, so
                // the session carries only the data channel.
                if (!IsDirectStream) {
                    sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                            "false"));
                    sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                            "false"));
                } else {
                    Log.e("BccTAG", "Offer Video");
                    if (IsWebRTCAudio) {
                        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                                "true"));
                    } else {
                        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                                "false"));
                    }
                    if (IsWebRTCVideo) {
                        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                                "true"));
                    } else {
                        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                                "false"));
                    }
                }
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement",
                        "true"));
                if (IsWebRTCData) {
                    sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels",
                            "true"));
                } else {
                    sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels",
                            "false"));
                }
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));

                localPeer.createOffer(new WebRTCClient$5(this), sdpMediaConstraints);
            }
        }
    }

    /**
     * Both room callbacks answer with the same "got user media" message.
     */
    @Override
    public void onCreatedRoom() {
        SignallingClient.getInstance().emitMessage("got user media");
    }

    @Override
    public void onNewPeerJoined() {
    }

    @Override
    public void onJoinedRoom() {
        SignallingClient.getInstance().emitMessage("got user media");
    }

    /**
     * Releases remote recording and resets the signalling flags, making this side the initiator
     * for the next session. Unlike Bye, it leaves the peer, the capturer and the renderers in
     * place.
     */
    @Override
    public void onRemoteHangUp() {
        try {
            if (remoteVideoFileSink != null) {
                remotevideoTrack.removeSink(remoteVideoFileSink);
                remoteVideoFileSink.release();
                remoteVideoFileSink = null;
            }
        } catch (Exception e) {
            Log.e("BccTAG", "remoteVideoFileSink::" + e.toString());
            e.printStackTrace();
        }
        try {
            SignallingClient.getInstance().isInitiator = true;
            SignallingClient.getInstance().isChannelReady = false;
            SignallingClient.getInstance().isStarted = false;
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }

    /**
     * A non-initiator that has not started builds its peer first. The offer, with the opus bitrate
     * rewrite when audioBitrate is positive, is then set as the remote description, and an answer
     * is created through WebRTCClient$6.
     */
    @Override
    public void onOfferReceived(final JSONObject prmData) {
        if (!SignallingClient.getInstance().isInitiator && !SignallingClient.getInstance().isStarted) {
            onTryToStart();
        }
        // If the channel was not ready, onTryToStart did nothing and localPeer is still null, so
        // the offer is dropped with a log entry.
        if (localPeer == null) {
            Log.e("BccTAG", "localPeer is NULL::isStarted::" + SignallingClient.getInstance().isStarted + " IsChannelReady" + SignallingClient.getInstance().isChannelReady);
            return;
        }
        try {
            String sdp = "";
            try {
                // A missing sdp key throws JSONException. It is only logged, and the method
                // continues with sdp still empty.
                sdp = prmData.getString("sdp");
                if (sdp == null || sdp.equals("")) {
                    Log.e("BccTAG", "SDP NULL");
                    return;
                }
                if (sdp.length() > 150) {
                    sdp.substring(0, 150);
                }
            } catch (Exception e) {
                Log.e("BccTAG", "onOfferReceived::" + e.toString());
            }
            try {
                if (audioBitrate > 0) {
                    sdp = setStartBitrate(audioBitrate, sdp);
                }
            } catch (Exception e) {
                Log.e("BccTAG", "onAnswerReceived" + e.toString());
            }
            // The remote offer is applied before createAnswer is called, so the answer is
            // generated against it.
            localPeer.setRemoteDescription(new CustomSdpObserver(), new SessionDescription(SessionDescription.Type.OFFER, sdp));
            java.util.Objects.toString(localPeer.signalingState());
            localPeer.createAnswer(new WebRTCClient$6(this), new MediaConstraints());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BccTAG", "localPeer is NULL" + e.toString());
        }
    }

    @Override
    public void onAnswerReceived(JSONObject data) {
        if (localPeer == null) {
            return;
        }
        try {
            // The type text is lowercased to match canonical forms such as "answer". The bitrate
            // rewrite builds a new SessionDescription because the original's fields are final.
            SessionDescription answer = new SessionDescription(SessionDescription.Type.fromCanonicalForm(data.getString("type").toLowerCase()), data.getString("sdp"));
            try {
                if (audioBitrate > 0) {
                    String newSDP = setStartBitrate(audioBitrate, answer.description);
                    answer = new SessionDescription(answer.type, newSDP);
                }
            } catch (Exception e) {
                Log.e("BccTAG", "onAnswerReceived" + e.toString());
            }

            localPeer.setRemoteDescription(new CustomSdpObserver(), answer);

        } catch (Exception e) {
            Log.e("BccTAG", "onAnswerReceived" + e.toString());
        }
    }

    @Override
    public void onIceCandidateReceived(JSONObject data) {
        if (localPeer == null) {
            return;
        }
        try {
            Log.e("BccTAG", "onIceCandidateReceived::id:" + data.getString("id") + " label" + data.getInt("label") + " candidate:" + data.getString("candidate"));
            // Expects the JSON fields id (sdpMid), label (sdpMLineIndex) and candidate. A missing
            // field throws JSONException, which is logged, and the candidate is skipped.
            localPeer.addIceCandidate(new IceCandidate(data.getString("id"), data.getInt("label"), data.getString("candidate")));
        } catch (Exception e) {
            Log.e("BccTAG", "onIceCandidateReceived" + e.toString());
        }
    }

    /**
     * Rebuilds peerIceServers from scratch: one server per STUNList entry with the secure TLS
     * certificate policy, then a fixed set of TURN relays with credentials. STUNList must be
     * non-null.
     */
    public void getIceServers() {
        peerIceServers = new ArrayList();
        List<Long> timeList = new ArrayList<>();

        for(String stunUrl : STUNList)
        {
            PeerConnection.IceServer.Builder builder = PeerConnection.IceServer.builder(stunUrl);
            builder.setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE);
            peerIceServers.add(builder.createIceServer());
        }

        peerIceServers.add(PeerConnection.IceServer.builder("turn:openrelay.metered.ca:80").setUsername("openrelayproject").setPassword("openrelayproject").createIceServer());
        peerIceServers.add(PeerConnection.IceServer.builder("turn:relay-host.example:3478").setUsername("guest").setPassword("TURN_PASSWORD").createIceServer());
        peerIceServers.add(PeerConnection.IceServer.builder("turn:turn.relay-host.example:3478").setUsername("guest").setPassword("TURN_PASSWORD").createIceServer());
        peerIceServers.add(PeerConnection.IceServer.builder("turn:relay-host.example:5349").setUsername("guest").setPassword("TURN_PASSWORD").createIceServer());
        peerIceServers.add(PeerConnection.IceServer.builder("turn:turn.relay-host.example").setUsername("guest").setPassword("TURN_PASSWORD").createIceServer());


    }

    /**
     * Empty marker type. Every use in this document casts it to MainService$71, so any other
     * implementation would fail those casts with ClassCastException.
     */
    public interface OnStreamAudioListener {
    }

    /**
     * VideoSink that passes every frame to a swappable target renderer. Depending on its mode, it
     * can first hand the frame to the service for motion analysis or snapshots.
     */
    public final class ProxyVideoSink implements VideoSink {
        public VideoSink target;
        public final boolean isRemote;
        public final boolean isRecordingTarget;
        public boolean isMotionDetection = false, isWebRTCSnap = false;

        /**
         * MuchFrame sets isMotionDetection and isSnap sets isWebRTCSnap. isRecordingTarget is
         * assigned false here, and this constructor is its only assignment. The capturetimeNS
         * local is never read.
         */
        public ProxyVideoSink(boolean MuchFrame, boolean isSnap, boolean isRemote) {
            long capturetimeNS = System.nanoTime();
            this.isRemote = isRemote;
            this.isRecordingTarget = false;
            isMotionDetection = MuchFrame;
            isWebRTCSnap = isSnap;
        }

        @Override
        synchronized public void onFrame(VideoFrame length) {
            // Frames are dropped until a target is set, for example between addSink and the
            // synchronized assignment in WebRTCClient$4.
            if (target == null) {
                Logging.d("TAG", "Dropping frame in proxy because target is null.");
                return;
            }
            if (isRecordingTarget) {
                // isLockGPU belongs to the client, so it is shared by every sink of that client.
                // The finally block clears it even when the callback throws.
                if (!isLockGPU) {
                    isLockGPU = true;
                    try {
                        if (onStreamWebRTCListener != null) {
                            ((MainService$71) onStreamWebRTCListener).OnStreamBitmapListener(length);
                        }
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                    } finally {
                        isLockGPU = false;
                    }
                }
            } else if (isWebRTCSnap) {
                final int TAKE_OFVIDEO = 1;
                final int SkipMiliseconds = TAKE_OFVIDEO * 1000;
                // Snapshot mode forwards at most one frame per second: SkipMiliseconds is 1000,
                // and 1000 times 1000000 gives 1e9 ns. skipFrames is shared with the other sinks.
                if ((System.nanoTime() - skipFrames) > SkipMiliseconds * 1000000L) {
                    skipFrames = System.nanoTime();
                    length.getRotatedHeight();
                    length.getRotatedWidth();
                    if (onStreamWebRTCListener != null) {
                        ((MainService$71) onStreamWebRTCListener).OnStreamSnapI420Listener(length);
                    }
                } else {
                    Log.e("BccTAG", "skipped:" + skipindex++);
                }
            } else if (isMotionDetection) {
                // The gap is measured in nanoseconds against a limit of 150, and skipFrames is
                // restamped on every forwarded frame.
                if ((System.nanoTime() - skipFrames) > 150L) {
                    skipFrames = System.nanoTime();
                    length.getRotatedHeight();
                    length.getRotatedWidth();
                    if (onStreamWebRTCListener != null) {
                        ((MainService$71) onStreamWebRTCListener).OnStreamI420Listener(length, isRemote);
                    }
                } else {
                    Log.e("BccTAG", "skipped:" + skipindex++);
                }
            }
            // The target receives every frame whatever the mode, after any forwarding has run
            // synchronously on the frame thread inside this sink's monitor.
            target.onFrame(length);
        }
    }
}
