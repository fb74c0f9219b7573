/*
 * Steps the fragment's rotate value through 0, 90, 180 and 270 on each click, turns mirroring off
 * at 90 and 270 and on at 0 and 180, and saves the value.
 */
package com.selvitro.backgroundcapturecamera;

import android.view.View;

public final class RotateClickListener implements View.OnClickListener {
    private final TvWebRTCFragment fragment;

    public RotateClickListener(TvWebRTCFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.rotate += 90;
        // At 270 the step gives 360, which wraps back to 0.
        if (fragment.rotate > 270) {
            fragment.rotate = 0;
        }

        if (fragment.remoteVideoView != null) {
            if (fragment.rotate == 90 || fragment.rotate == 270) {
                fragment.remoteVideoView.setMirror(false);
            } else {
                fragment.remoteVideoView.setMirror(true);
            }
        }
        fragment.mSharedPreferences.edit().putInt("GoogleTVViewerScaleRotate", fragment.rotate).apply();
        fragment.toastMeVeryShort("Mirror to other side");
    }
}
