/*
 * Hangs up the current calls, then steps the viewer between layouts by tile count, 1 to 2 to 4 and
 * back to 1, installs the matching layout with the screen kept on, saves the count and calls
 * setFabs once the new layout is in place.
 */
package com.selvitro.backgroundcapturecamera;

import android.view.View;

public final class TilesClickListener implements View.OnClickListener {
    private final TvWebRTCFragment fragment;

    public TilesClickListener(TvWebRTCFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        // Hangup runs before the layout is replaced, while the old views are still attached.
        fragment.hangup();

        View layout;
        if (fragment.numberOfTiles == 0 || fragment.numberOfTiles == 1) {
            fragment.numberOfTiles = 2;
            layout = fragment.getLayoutInflater().inflate(R.layout.google_tv_webrtc_2tiles, null);
            layout.setKeepScreenOn(true);
            fragment.setContentView(layout);
        } else if (fragment.numberOfTiles == 2) {
            fragment.numberOfTiles = 4;
            layout = fragment.getLayoutInflater().inflate(R.layout.google_tv_webrtc_4tiles, null);
            layout.setKeepScreenOn(true);
            fragment.setContentView(layout);
        } else {
            fragment.numberOfTiles = 1;
            layout = fragment.getLayoutInflater().inflate(R.layout.google_tv_webrtc_gallery, null);
            layout.setKeepScreenOn(true);
            fragment.setContentView(layout);
        }
        fragment.mSharedPreferences.edit().putInt("WebRTCViewerNumberOfTiles", fragment.numberOfTiles).commit();
        fragment.setFabs();
    }
}
