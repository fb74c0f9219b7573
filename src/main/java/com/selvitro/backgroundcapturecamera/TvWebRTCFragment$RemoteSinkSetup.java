package com.selvitro.backgroundcapturecamera;

import android.util.Log;

// implementation extracted from lambda
public final class TvWebRTCFragment$RemoteSinkSetup implements Runnable {
    public final TvWebRTCFragment fragment;

    public TvWebRTCFragment$RemoteSinkSetup(TvWebRTCFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Routes the third remote video track into remoteVideoView3 through a new proxy sink.
     */
    @Override
    public final void run() {
        TvWebRTCFragment fragment = this.fragment;
        try {
            fragment.remoteVideoSink3 = fragment.new ProxyVideoSink();
            // Without a view, the new sink stays detached and nothing is drawn. A null
            // remotevideoTrack3 throws and is only logged below.
            if (fragment.remoteVideoView3 != null) {
                fragment.remotevideoTrack3.addSink(fragment.remoteVideoSink3);
                fragment.remotevideoTrack3.setEnabled(true);
                fragment.remoteVideoSink3.setTarget(fragment.remoteVideoView3);
            } else {
                Log.e("BccTAG", "Remote Video View is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BccTAG", "gotRemoteStream::" + e.getMessage());
        }
    }
}
