package com.selvitro.backgroundcapturecamera;

import android.util.Log;

// implementation extracted from lambda
public final class TvWebRTCFragment$RemoveRemoteSink3 implements Runnable {
    public final TvWebRTCFragment fragment;

    public TvWebRTCFragment$RemoveRemoteSink3(TvWebRTCFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        TvWebRTCFragment fragment = this.fragment;
        try {
            // Detaches view three, then disposes the third remote track. A null track or view
            // throws, which is only logged below.
            fragment.remotevideoTrack3.removeSink(fragment.remoteVideoView3);
            fragment.remotevideoTrack3.dispose();
        } catch (Exception e) {
            Log.e("BccTAG", "onRemoteHangUp:3:" + e.getMessage());
        }
    }
}
