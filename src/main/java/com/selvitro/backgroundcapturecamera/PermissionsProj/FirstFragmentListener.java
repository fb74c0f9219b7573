/*
 * Forwards FirstFragment's finish to the adapter's page listener as page 1, so the activity shows
 * SecondFragment or, in INIT mode, jumps to the agreement page.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

// Implement the FirstFragmentListener
public final class FirstFragmentListener implements FirstFragment.OnFragment1FinishedListener {
    ScreenSlidePagerAdapter adapter;
    public FirstFragmentListener(ScreenSlidePagerAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onFragment1FinishedListener() {
        // Do F1 ended, move to F2
        if(adapter.onPagerAdapterFragmentListener != null){
            adapter.onPagerAdapterFragmentListener.onPagerAdapterFragmentListener(1);
        }
    }
}
