/*
 * Peer connection observer for every peer connection built in WebRTCClient.onTryToStart. Local ICE
 * candidates go straight to the signalling singleton. Data channels opened by the remote side get
 * a WebRTCClient$2$1 observer. An incoming media stream can have its first audio track silenced.
 * Its first video track is stored on the client, and WebRTCClient$4 is posted to the activity's UI
 * thread to connect that track to the remote renderer.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.util.Log;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;

public final class WebRTCClient$2 extends CustomPeerConnectionObserver {
    public final WebRTCClient client;

    public WebRTCClient$2(WebRTCClient webRTCClient) {
        this.client = webRTCClient;
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        java.util.Objects.toString(iceCandidate);
        // Each candidate is sent as soon as it is gathered, with no buffering or filtering.
        SignallingClient.getInstance().emitIceCandidate(iceCandidate);
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        java.util.Objects.toString(dataChannel);
        dataChannel.registerObserver(new WebRTCClient$2$1(this, dataChannel));
    }

    @Override
    public void onRenegotiationNeeded() {
        Log.e("BccTAG", "WebRTCClient::onRenegotiationNeeded");
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {

        java.util.Objects.toString(mediaStream);
        try {
            if (this.client.isBlockIncomingAudio) {
                try {
                    Log.e("BccTAG", "gotRemoteStream::block incoming audio");
                    if (mediaStream.audioTracks != null && mediaStream.audioTracks.size() > 0) {

                        // Volume 0 and disabling are both applied, and only to track 0. Any
                        // further audio tracks in the stream stay as they are.
                        mediaStream.audioTracks.get(0).setVolume(0.0);
                        mediaStream.audioTracks.get(0).setEnabled(false);
                    }
                } catch (Exception ee) {
                    Log.e("BccTAG", "gotRemoteStream::" + ee.toString());
                }
            }
            // The video track is taken only while localPeer exists. After Bye has set it to null,
            // a late stream is only logged.
            if (this.client.localPeer != null && mediaStream.videoTracks != null && mediaStream.videoTracks.size() >= 1) {
                this.client.remotevideoTrack = mediaStream.videoTracks.get(0);
                // The sink and renderer wiring runs on the UI thread through runOnUiThread, after
                // remotevideoTrack has been stored for it to read.
                this.client.act.runOnUiThread(new WebRTCClient$4(this.client));
                return;
            }
            Log.e("BccTAG", "gotRemoteStream::Localpeer is null or video is null");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BccTAG", "gotRemoteStream::" + e.toString());
        }
    }
}
