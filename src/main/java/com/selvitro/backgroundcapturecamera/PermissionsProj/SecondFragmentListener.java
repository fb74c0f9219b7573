/*
 * Forwards SecondFragment's finish as page 2, which the activity shows next; nothing happens while
 * the adapter's listener is unset.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

// Implement the SecondFragmentListener
public final class SecondFragmentListener implements SecondFragment.OnFragment2FinishedListener {
    /**
     * The adapter is kept rather than its listener, so a listener set later is still found.
     */
    ScreenSlidePagerAdapter adapter;
    public SecondFragmentListener(ScreenSlidePagerAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onFragment2FinishedListener() {

        // Do F2 ended, move to F3
        if(adapter.onPagerAdapterFragmentListener != null){
            adapter.onPagerAdapterFragmentListener.onPagerAdapterFragmentListener(2);
        }
    }
}
