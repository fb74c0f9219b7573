/*
 * Forwards each click as the text command "BabyZoomOut" through the fragment's SendTextCommand,
 * with no local state change.
 */
package com.selvitro.backgroundcapturecamera;

import android.view.View;

public final class ZoomOutClickListener implements View.OnClickListener {
    private final TvWebRTCFragment fragment;

    public ZoomOutClickListener(TvWebRTCFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.SendTextCommand("BabyZoomOut");
    }
}
