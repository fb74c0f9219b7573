/*
 * Hosts the permission wizard in a ViewPager2. It reads whether it was started in INIT mode,
 * attaches ScreenSlidePagerAdapter, and listens for page numbers from the adapter. Each number is
 * a position to show next. When the number equals SixthFragmentPage, it is instead the signal to
 * return RESULT_OK and close.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.selvitro.backgroundcapturecamera.R;

public class ScreenSlidePagerActivity extends FragmentActivity {
    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    public ViewPager2 viewPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    public ScreenSlidePagerAdapter pagerAdapter;

    /**
     * This is true only when the launching intent carries TYPE equal to INIT; it makes the wizard
     * start on, and later skip to, the agreement page.
     */
    public boolean IsInit = false;
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        String ResultType = null;
        Intent intent = getIntent();
        if (intent != null) {
            ResultType = intent.getStringExtra("TYPE");
            if(ResultType != null){
                if(ResultType.equals("INIT")){
                    IsInit = true;
                }
            }
        }
        // Instantiate a ViewPager2 and a PagerAdapter.
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new ScreenSlidePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // INIT mode opens directly at position 5, the agreement page.
        if(IsInit){
            viewPager.setCurrentItem(pagerAdapter.FifthFragmentPage);
        }
        viewPager.setPageTransformer(new ZoomOutPageTransformer());
        //Listener for fragments which finished to go for the relevant one
        pagerAdapter.onPagerAdapterFragmentListener = new ScreenSlidePagerAdapter.OnPagerAdapterFragmentListener() {
            @Override
            public void onPagerAdapterFragmentListener(int CurrentPage) {
                // Page 1 is what FirstFragmentListener sends; in INIT mode the remaining steps are
                // skipped.
                if(CurrentPage == 1 && IsInit ){
                    viewPager.setCurrentItem(pagerAdapter.FifthFragmentPage);
                }
                else if(CurrentPage == pagerAdapter.SixthFragmentPage){
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();

                }
                else{
                    // Every other number is the next position; for example, 3 from
                    // ThirdFragmentListener shows FourthFragment.
                    viewPager.setCurrentItem(CurrentPage);
                }
            }
        };

    }
}
