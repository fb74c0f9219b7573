package com.selvitro.backgroundcapturecamera;

import android.util.Log;

// implementation extracted from lambda
public final class TvWebRTCFragment$RemoveRemoteSink implements Runnable {
    public final TvWebRTCFragment fragment;

    public TvWebRTCFragment$RemoveRemoteSink(TvWebRTCFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        TvWebRTCFragment fragment = this.fragment;
        try {
            // Detaches the first view, then disposes the first remote track. A null track or view
            // throws, which is only logged below.
            fragment.remotevideoTrack.removeSink(fragment.remoteVideoView);
            fragment.remotevideoTrack.dispose();
        } catch (Exception e) {
            Log.e("BccTAG", "onRemoteHangUp::" + e.getMessage());
        }
    }
}
