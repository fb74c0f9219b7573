/*
 * Refreshes the TvFragment's images and reposts itself on the fragment's handler every 6000 ms,
 * forming a loop that runs until its callbacks are removed from that handler.
 */
package com.selvitro.backgroundcapturecamera;

public final class RefreshRunnable implements Runnable {
    public final TvFragment fragment;

    public RefreshRunnable(TvFragment tvFragment) {
        fragment = tvFragment;
    }

    @Override
    public final void run() {
        TvFragment tvFragment = fragment;
        tvFragment.RestartAdapter();
        tvFragment.handler.postDelayed(this, 6000);
    }
}
