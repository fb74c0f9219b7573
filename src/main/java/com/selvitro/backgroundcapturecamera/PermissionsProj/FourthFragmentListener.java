/*
 * Forwards FourthFragment's finish as page 4, the position of FourthAutoStartFragment, which the
 * activity then shows; nothing happens while the adapter's listener is unset.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

// Implement the FourthFragmentListener
public final class FourthFragmentListener implements FourthFragment.OnFragment4FinishedListener {
    ScreenSlidePagerAdapter adapter;
    public FourthFragmentListener(ScreenSlidePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFragment4FinishedListener() {
        // Do F4 ended, move to F5
        if(adapter.onPagerAdapterFragmentListener != null){
            adapter.onPagerAdapterFragmentListener.onPagerAdapterFragmentListener(4);
        }
    }
}
