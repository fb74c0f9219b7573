package com.selvitro.backgroundcapturecamera.PermissionsProj;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Passing this to ViewPager2 keeps the default slide with no extra effect.
 */
public final class ZoomOutPageTransformer implements ViewPager2.PageTransformer
{
    // Leaves pages unchanged.
    @Override
    public void transformPage(View page, float position)
    {
    }

}
