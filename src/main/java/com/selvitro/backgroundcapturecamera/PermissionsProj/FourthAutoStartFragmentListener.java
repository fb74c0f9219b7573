/*
 * Forwards FourthAutoStartFragment's finish as page 5, so the activity shows the agreement page at
 * position 5; nothing happens while the adapter's listener is unset.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

// Implement the FourthAutoStartFragmentListener
public final class FourthAutoStartFragmentListener implements FourthAutoStartFragment.OnFragment4AutoStartFinishedListener {
    ScreenSlidePagerAdapter adapter;
    public FourthAutoStartFragmentListener(ScreenSlidePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFragment4AutoStartFinishedListener() {
        // Do F5 ended, move to F6
        if(adapter.onPagerAdapterFragmentListener != null){
            adapter.onPagerAdapterFragmentListener.onPagerAdapterFragmentListener(5);
        }
    }
}
