/*
 * Adds pinch-zoom detection to a RecyclerView by feeding every touch event to a
 * ScaleGestureDetector before normal dispatch. The detector's callbacks are forwarded to a
 * listener set through setOnScaleGestureListener, and mIsScaling records whether a pinch is in
 * progress. When a pinch ends, the gesture listener's onScaleEnd runs first, then the optional
 * OnScaleEndListener. Scroll and click dispatch is held back while the item animator runs, but
 * scale detection is not.
 */
package com.selvitro.backgroundcapturecamera.zoomablerecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.view.ScaleGestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ZoomingRecyclerView extends RecyclerView {

    public final ScaleGestureDetector scaleGestureDetector;
    public ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener;
    public OnScaleEndListener onScaleEndListener;
    /**
     * True between an accepted onScaleBegin and the matching onScaleEnd; it stays false whenever
     * no gesture listener is set.
     */
    public boolean mIsScaling = false;

    public ZoomingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return onScaleGestureListener != null && onScaleGestureListener.onScale(detector);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false when no listener is set makes the detector ignore this pinch, so
                // onScale and onScaleEnd are not called for it.
                if (onScaleGestureListener != null) {
                    mIsScaling = true;
                    return onScaleGestureListener.onScaleBegin(detector);
                }
                return false;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (onScaleGestureListener != null) {
                    mIsScaling = false;
                    onScaleGestureListener.onScaleEnd(detector);
                    if (onScaleEndListener != null)
                        onScaleEndListener.onScaleEndListener();
                }
            }
        });

        // Turns off double-tap-and-drag zooming so only two-finger pinches reach the listener.
        ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleGestureDetector, false);
    }


    @Override
    public final boolean dispatchTouchEvent(final MotionEvent ev) {
        final ItemAnimator itemAnimator = getItemAnimator();
        boolean retVal = scaleGestureDetector.onTouchEvent(ev);
        final boolean animatorIsNullOrNotRunning = itemAnimator == null ||
                !itemAnimator.isRunning();
        if (animatorIsNullOrNotRunning) {
            // The non-short-circuit | runs the normal dispatch even when the detector already
            // consumed the event, so scrolling and taps still work during a pinch.
            retVal = retVal | super.dispatchTouchEvent(ev);
        }
        return retVal;
    }

    @Override
    public void setItemAnimator(ItemAnimator animator) {
        super.setItemAnimator(animator);
    }

    public void setOnScaleEndListener(OnScaleEndListener onScaleEndListener) {
        this.onScaleEndListener = onScaleEndListener;
    }

    public void setOnScaleGestureListener(final ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener) {
        this.onScaleGestureListener = onScaleGestureListener;
    }

    public interface OnScaleEndListener {

        void onScaleEndListener();
    }
}
