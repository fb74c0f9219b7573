/*
 * Handles messages on a data channel opened by the remote peer; WebRTCClient$2 registers it when
 * the channel arrives. When the client is not in direct-stream mode, each message is one Base64
 * text holding an encoded image. It is decoded to a Bitmap, stored as the service's latest frame,
 * saved locally at most once per interval, and marks the service as a viewer. In direct-stream
 * mode the raw bytes go to WebRTCClient.onDataChannelMessage instead, which parses the chunked
 * header protocol.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.selvitro.backgroundcapturecamera.MainService;
import com.selvitro.backgroundcapturecamera.MainService$71;

import java.nio.ByteBuffer;

import org.webrtc.DataChannel;

public final class WebRTCClient$2$1 implements DataChannel.Observer {
    public final WebRTCClient$2 peerObserver;

    public final DataChannel dataChannel;

    public WebRTCClient$2$1(WebRTCClient$2 peerObserver, DataChannel dataChannel) {
        this.peerObserver = peerObserver;
        this.dataChannel = dataChannel;
    }
    @Override
    public void onBufferedAmountChange(long previousAmount) {

    }

    @Override
    public void onStateChange() {
        if (this.peerObserver.client.onStreamWebRTCListener != null) {
            this.dataChannel.state().toString();
        }

    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {

        WebRTCClient webRTCClient = this.peerObserver.client;
        WebRTCClient.OnStreamAudioListener onStreamAudioListener =
                webRTCClient.onStreamWebRTCListener;

        if (!webRTCClient.IsDirectStream) {
            // The remote side sends Base64 encoded images
            try {
                ByteBuffer byteBuffer = buffer.data;
                byte[] byT = null;
                // A heap buffer exposes its backing array, so it is used directly. A direct buffer
                // has no array, so its remaining bytes are copied into a new one.
                if (byteBuffer.hasArray()) {
                    byT = byteBuffer.array();
                } else {
                    byte[] bArr = new byte[byteBuffer.remaining()];
                    byteBuffer.get(bArr);
                    byT = bArr;
                }
                // The Base64 text is built with the platform default charset. If the decoded bytes
                // are not an image format BitmapFactory supports, decodeByteArray returns null,
                // and that null is what gets stored as lastBitmap.
                byte[] decode = Base64.decode(new String(byT), Base64.DEFAULT);
                Bitmap b = BitmapFactory.decodeByteArray(decode, 0, decode.length);

                if (onStreamAudioListener != null) {
                    MainService service = ((MainService$71) onStreamAudioListener).mainService;
                    service.lastBitmap = b;
                    // Save the remote frame locally at most once per snapshot interval
                    if (service.isRemoteMotionSaveOnLocal
                            && SystemClock.elapsedRealtime() - service.mLastImageSaveTime > service.opencvSnapshotInterval
                            && service.IsStillSaving.compareAndSet(false, true)) {
                        // The elapsed-time test runs before compareAndSet, so the save flag is
                        // claimed only when the interval has passed. For example, with a 2000 ms
                        // interval and a last save at 10000, a message at 11500 skips the save.
                        // The timestamp is taken before SaveImageOpenCV, so the interval counts
                        // from the start of this save.
                        service.mLastImageSaveTime = SystemClock.elapsedRealtime();
                        service.SaveImageOpenCV(b);
                    }
                    service.IsViewer = true;
                    service.updateNotification();
                }
            } catch (Exception e) {
                Log.e("WebRTCClient", "Failed to handle data channel message", e);
            }
        } else {
            // Direct-stream messages follow the same header-plus-chunks framing as the client's
            // own channel, so they share its parser.
            WebRTCClient.onDataChannelMessage(webRTCClient, buffer.data);
        }

    }
}
