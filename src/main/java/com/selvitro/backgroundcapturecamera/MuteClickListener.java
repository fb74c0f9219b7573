/*
 * Toggles the fragment's shared IsMute flag on each click and tints the clicked button to show the
 * new state: accent colour while muted, primary colour while not.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.res.ColorStateList;
import android.view.View;

public final class MuteClickListener implements View.OnClickListener {
    private final TvWebRTCFragment fragment;

    public MuteClickListener(TvWebRTCFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Each branch builds a one-entry ColorStateList whose single state spec {0} matches every
        // view state, so the chosen tint shows whether or not the button is focused or pressed.
        if (!fragment.IsMute) {
            fragment.IsMute = true;
            int[][] states = new int[][]{
                    new int[]{0},
            };
            int[] colors = new int[]{
                    fragment.getResources().getColor(R.color.colorAccent)
            };
            v.setBackgroundTintList(new ColorStateList(states, colors));
        } else {
            fragment.IsMute = false;
            int[][] states = new int[][]{
                    new int[]{0},
            };
            int[] colors = new int[]{
                    fragment.getResources().getColor(R.color.colorPrimary)
            };
            v.setBackgroundTintList(new ColorStateList(states, colors));
        }
    }
}
