package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.selvitro.backgroundcapturecamera.webrtccall.CustomPeerConnectionObserver;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient;


import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;

public final class TvWebRTCFragment$17 extends CustomPeerConnectionObserver {
    public final TvWebRTCFragment fragment;

    public TvWebRTCFragment$17(TvWebRTCFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAddStream(MediaStream mediaStream) {
        TvWebRTCFragment fragment = this.fragment;
        fragment.toastMeVeryShort("Received Remote stream");

        try {
            // A stream arriving with no first peer, or with no video track, only logs "Localpeer
            // is null".
            if (fragment.localPeer != null) {
                if (mediaStream.videoTracks != null && mediaStream.videoTracks.size() >= 1) {
                    // Only the first video track is kept. Any later tracks in the same stream are
                    // ignored.
                    fragment.remotevideoTrack = mediaStream.videoTracks.get(0);
                    // View wiring is handed to the UI thread and is skipped once the activity is
                    // finishing.
                    if (!fragment.isFinishing()) {
                        fragment.runOnUiThread(fragment.new AddRemoteVideoTrackRunnable(fragment.remotevideoTrack));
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
        dataChannel.registerObserver(new TvWebRTCFragment$17$1(this, dataChannel));
    }

    @Override
    public final void onIceCandidate(IceCandidate iceCandidate) {
        // Each local candidate is relayed through the first signalling client as soon as it is
        // gathered.
        SignallingClient.getInstance().emitIceCandidate(iceCandidate);
    }

    @Override
    public final void onRenegotiationNeeded() {
        Log.e("BccTAG", "onRenegotiationNeeded");
    }
}
