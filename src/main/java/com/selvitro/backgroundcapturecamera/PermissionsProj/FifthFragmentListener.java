/*
 * Forwards acceptance of the agreement as the adapter's SixthFragmentPage value (6). The activity
 * treats that as the end: it sets RESULT_OK and finishes.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

// Implement the FifthFragmentListener
public final class FifthFragmentListener implements FifthFragment.OnFragment5FinishedListener {
    ScreenSlidePagerAdapter adapter;
    public FifthFragmentListener(ScreenSlidePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFragment5FinishedListener() {
        // Do F6 ended, close the wizard
        if(adapter.onPagerAdapterFragmentListener != null){
            adapter.onPagerAdapterFragmentListener.onPagerAdapterFragmentListener(adapter.SixthFragmentPage);
        }
    }
}
