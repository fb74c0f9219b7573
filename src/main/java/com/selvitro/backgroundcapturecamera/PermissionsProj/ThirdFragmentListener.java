/*
 * Forwards ThirdFragment's finish as page 3, so the activity moves the pager to FourthFragment;
 * nothing happens while the adapter's listener is unset.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

// Implement the ThirdFragmentListener
public final class ThirdFragmentListener implements ThirdFragment.OnFragment3FinishedListener {
    ScreenSlidePagerAdapter adapter;
    public ThirdFragmentListener(ScreenSlidePagerAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onFragment3FinishedListener() {
        // Do F3 ended, move to F4
        if(adapter.onPagerAdapterFragmentListener != null){
            adapter.onPagerAdapterFragmentListener.onPagerAdapterFragmentListener(3);
        }
    }
}
