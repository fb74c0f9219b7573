package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.selvitro.backgroundcapturecamera.webrtccall.CustomPeerConnectionObserver;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient2;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;

public final class TvWebRTCFragment$19 extends CustomPeerConnectionObserver {
    public final TvWebRTCFragment fragment;

    public TvWebRTCFragment$19(TvWebRTCFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Handles the second peer: it checks localPeer2 and fills remotevideoTrack2, leaving the first
     * peer's fields untouched.
     */
    @Override
    public final void onAddStream(MediaStream mediaStream) {
        TvWebRTCFragment fragment = this.fragment;
        fragment.toastMeVeryShort("Received Remote stream");

        try {
            if (fragment.localPeer2 != null) {
                if (mediaStream.videoTracks != null && mediaStream.videoTracks.size() >= 1) {
                    // Only the first video track is kept. Streams without video fall through to
                    // the log below.
                    fragment.remotevideoTrack2 = mediaStream.videoTracks.get(0);
                    if (!fragment.isFinishing()) {
                        // View wiring is handed to the UI thread and is skipped once the activity
                        // is finishing.
                        fragment.runOnUiThread(fragment.new AddRemoteVideoTrackRunnable2(fragment.remotevideoTrack2));
                        return;
                    }
                    Log.e("BccTAG", "Gor RemoteStream::Activity is NULL");
                    return;
                }
            }
            Log.e("BccTAG", "Localpeer is null");
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }

    }

    @Override
    public final void onDataChannel(DataChannel dataChannel) {
        dataChannel.registerObserver(new TvWebRTCFragment$19$1(this, dataChannel));
    }

    @Override
    public final void onIceCandidate(IceCandidate iceCandidate) {
        SignallingClient2 signallingClient = SignallingClient2.getInstance();
        try {
            // The candidate is sent directly as a JSON "message" event, with the room name passed
            // as an extra argument.
            JSONObject message = new JSONObject();
            message.put("type", "candidate");
            // label carries the m-line index and id the media stream tag, and the receiving side
            // needs both to rebuild the candidate.
            message.put("label", iceCandidate.sdpMLineIndex);
            message.put("id", iceCandidate.sdpMid);
            message.put("candidate", iceCandidate.sdp);
            signallingClient.socket.emit("message", message, signallingClient.roomName);
        } catch (Exception e) {
            // A JSON or socket failure is only logged. The candidate is dropped and not retried.
            Log.e("BccTAG", "emitIceCandidate:" + e.getMessage());
        }
    }

    @Override
    public final void onRenegotiationNeeded() {
        Log.e("BccTAG", "onRenegotiationNeeded");
    }
}
