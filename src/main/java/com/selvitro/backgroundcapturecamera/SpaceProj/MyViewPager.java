/*
 * Extends ViewPager so that an exception thrown in either touch handler is logged and the event is
 * reported as not handled, instead of propagating.
 */
package com.selvitro.backgroundcapturecamera.SpaceProj;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception ex) {
            Log.e("BVRUltimateTAG", ex.toString());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // While the first item has no child views laid out, touches are declined without
            // reaching the pager's drag handling.
            if (getCurrentItem() == 0 && getChildCount() == 0) {
                return false;
            }
            return super.onTouchEvent(ev);
        } catch (Exception ex) {
            Log.e("BVRUltimateTAG", ex.toString());
        }
        return false;
    }
}
