/*
 * Peer-connection observer for the fourth tile. When a remote stream arrives, localPeer4 exists
 * and the stream has at least one video track, it stores the first track in remotevideoTrack4.
 * Unless the fragment is finishing, it posts an AddRemoteVideoTrackRunnable4 holding that track to
 * the UI thread. Remote data channels get a TvWebRTCFragment$23$1 observer. Each local ICE
 * candidate is sent as a JSON "candidate" message to SignallingClient4's room.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.selvitro.backgroundcapturecamera.webrtccall.CustomPeerConnectionObserver;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient4;

import java.util.Objects;

import java.util.List;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.VideoTrack;

public final class TvWebRTCFragment$23 extends CustomPeerConnectionObserver {
    public final /* synthetic */ TvWebRTCFragment fragment;

    public TvWebRTCFragment$23(TvWebRTCFragment tvWebRTCFragment) {
        this.fragment = tvWebRTCFragment;
    }

    @Override // com.selvitro.backgroundcapturecamera.webrtccall.CustomPeerConnectionObserver, org.webrtc.PeerConnection.Observer
    public void onAddStream(MediaStream mediaStream) {
        this.fragment.toastMeVeryShort("Received Remote stream");
        Objects.toString(mediaStream);
        try {
            if (this.fragment.localPeer4 != null) {
                List<VideoTrack> videoTracks = mediaStream.videoTracks;
                // Only the first video track is kept. A null localPeer4, a null track list or an
                // empty one all fall through to the "Localpeer is null" log.
                if (videoTracks != null && videoTracks.size() >= 1) {
                    this.fragment.remotevideoTrack4 = mediaStream.videoTracks.get(0);
                    if (!this.fragment.isFinishing()) {
                        this.fragment.runOnUiThread(this.fragment.new AddRemoteVideoTrackRunnable4(this.fragment.remotevideoTrack4));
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

    @Override // com.selvitro.backgroundcapturecamera.webrtccall.CustomPeerConnectionObserver, org.webrtc.PeerConnection.Observer
    public void onDataChannel(DataChannel dataChannel) {
        dataChannel.registerObserver(new TvWebRTCFragment$23$1(this, dataChannel));
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        SignallingClient4 signallingClient4 = SignallingClient4.getInstance();
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("type", "candidate");
            // label carries the m-line index, id the media id and candidate the SDP text. The room
            // name is passed as an extra emit argument.
            jSONObject.put("label", iceCandidate.sdpMLineIndex);
            jSONObject.put("id", iceCandidate.sdpMid);
            jSONObject.put("candidate", iceCandidate.sdp);
            signallingClient4.socket.emit("message", jSONObject, signallingClient4.roomName);
        } catch (Exception e) {
            Log.e("BccTAG", "emitIceCandidate:" + e.getMessage());
        }
    }

    @Override
    public void onRenegotiationNeeded() {
        // Renegotiation is only logged; no new offer is created here.
        Log.e("BccTAG", "onRenegotiationNeeded");
    }
}
