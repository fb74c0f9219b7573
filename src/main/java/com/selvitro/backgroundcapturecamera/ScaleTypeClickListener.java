/*
 * Cycles the remote video scaling through balanced, fit and fill on each click, keeping in
 * scaleType the mode just applied (1 balanced, 2 fit, 0 fill) and saving it.
 */
package com.selvitro.backgroundcapturecamera;

import android.view.View;

import org.webrtc.RendererCommon;

public final class ScaleTypeClickListener implements View.OnClickListener {
    private final TvWebRTCFragment fragment;

    public ScaleTypeClickListener(TvWebRTCFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.remoteVideoView != null) {
            if (fragment.scaleType == 0) {
                fragment.remoteVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                fragment.scaleType = 1;
                fragment.toastMeVeryShort("Aspect changed to balanced");
            } else if (fragment.scaleType == 1) {
                fragment.remoteVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                fragment.scaleType = 2;
                fragment.toastMeVeryShort("Aspect changed to fit");
            } else {
                fragment.remoteVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                fragment.scaleType = 0;
                fragment.toastMeVeryShort("Aspect changed to fill");
            }
        } else {
            fragment.toastMeVeryShort("Still no stream");
        }
        // Runs even with no stream, when the saved index is unchanged; commit writes
        // synchronously.
        fragment.mSharedPreferences.edit().putInt("WebRTCTVScaleType", fragment.scaleType).commit();
    }
}
