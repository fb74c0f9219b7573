/*
 * Supplies the wizard pages to ViewPager2 by position and wires each new page's finish callback to
 * a small listener class that holds this adapter. Those listeners forward a page number to
 * onPagerAdapterFragmentListener, which ScreenSlidePagerActivity sets. The adapter is therefore
 * the single relay between the pages and the activity.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class ScreenSlidePagerAdapter extends FragmentStateAdapter {
    public ScreenSlidePagerAdapter(FragmentActivity fa) {
        super(fa);
        fa.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                wireRestoredPage(f);
            }
        }, false);
    }

    private void wireRestoredPage(Fragment f) {
        if (f instanceof FirstFragment && ((FirstFragment) f).onFragment1FinishedListener == null) {
            ((FirstFragment) f).onFragment1FinishedListener = new FirstFragmentListener(ScreenSlidePagerAdapter.this);
        } else if (f instanceof SecondFragment && ((SecondFragment) f).onFragment2FinishedListener == null) {
            ((SecondFragment) f).onFragment2FinishedListener = new SecondFragmentListener(ScreenSlidePagerAdapter.this);
        } else if (f instanceof ThirdFragment && ((ThirdFragment) f).onFragment3FinishedListener == null) {
            ((ThirdFragment) f).onFragment3FinishedListener = new ThirdFragmentListener(ScreenSlidePagerAdapter.this);
        } else if (f instanceof FourthFragment && ((FourthFragment) f).onFragment4FinishedListener == null) {
            ((FourthFragment) f).onFragment4FinishedListener = new FourthFragmentListener(ScreenSlidePagerAdapter.this);
        } else if (f instanceof FourthAutoStartFragment && ((FourthAutoStartFragment) f).onFragment4AutoStartFinishedListener == null) {
            ((FourthAutoStartFragment) f).onFragment4AutoStartFinishedListener = new FourthAutoStartFragmentListener(ScreenSlidePagerAdapter.this);
        } else if (f instanceof FifthFragment && ((FifthFragment) f).onFragment5FinishedListener == null) {
            ((FifthFragment) f).onFragment5FinishedListener = new FifthFragmentListener(ScreenSlidePagerAdapter.this);
        }
    }
    /**
     * These hold the latest instance created for each position and are replaced whenever the pager
     * recreates a page.
     */
    public FirstFragment FirstFragmentPage;
    public SecondFragment SecondFragmentPage;
    public ThirdFragment ThirdFragmentPage;
    public FourthFragment FourthFragmentPage;
    public FourthAutoStartFragment FourthAutoStartFragmentPage;
    /**
     * The position of the agreement page, which the activity jumps to in INIT mode.
     */
    public int FifthFragmentPage = 5;
    /**
     * Not a pager position; FifthFragmentListener sends it to make the activity finish.
     */
    public int SixthFragmentPage = 6;

    //Listener
    public interface OnPagerAdapterFragmentListener {
        void onPagerAdapterFragmentListener(int FragmentNumber);
    }
    /**
     * The activity sets this after construction; the per-page listeners skip the call while it is
     * null.
     */
    public OnPagerAdapterFragmentListener onPagerAdapterFragmentListener;

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Return a NEW fragment instance in createFragment(int)
        switch (position) {
            case 0:
                FirstFragment F1 = new FirstFragment();
                F1.onFragment1FinishedListener = new FirstFragmentListener(ScreenSlidePagerAdapter.this);
                FirstFragmentPage = F1;
                return F1;
            case 1:
                SecondFragment F2 =  new SecondFragment();
                F2.onFragment2FinishedListener = new SecondFragmentListener(ScreenSlidePagerAdapter.this);
                SecondFragmentPage = F2;
                return F2;
            case 2:
                ThirdFragment F3 = new ThirdFragment();
                F3.onFragment3FinishedListener = new ThirdFragmentListener(ScreenSlidePagerAdapter.this);
                ThirdFragmentPage = F3;
                return F3;
            case 3:
                FourthFragment F4 =  new FourthFragment();
                F4.onFragment4FinishedListener = new FourthFragmentListener(ScreenSlidePagerAdapter.this);
                FourthFragmentPage = F4;
                return F4;
            case 4:
                FourthAutoStartFragment F4a =  new FourthAutoStartFragment();
                F4a.onFragment4AutoStartFinishedListener = new FourthAutoStartFragmentListener(ScreenSlidePagerAdapter.this);
                FourthAutoStartFragmentPage = F4a;
                return F4a;
            case 5:
                FifthFragment F5 =  new FifthFragment();
                F5.onFragment5FinishedListener = new FifthFragmentListener(ScreenSlidePagerAdapter.this);
                // Unlike the earlier pages, the agreement page is not kept in a field.
                return F5;
            case 6:
                SixthFragment F6 =  new SixthFragment();
                return F6;
        }
        // Positions outside the cases fall back to a new FirstFragment that has no listener.
        return new FirstFragment();
    }

    @Override
    public int getItemCount() {
        // The pager asks only for positions 0 to 5.
        return 6;
    }
}
