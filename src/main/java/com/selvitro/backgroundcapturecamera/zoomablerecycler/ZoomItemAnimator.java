package com.selvitro.backgroundcapturecamera.zoomablerecycler;

import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.backgroundcapturecamera.zoomablerecycler.scale.ScaleDown;
import com.selvitro.backgroundcapturecamera.zoomablerecycler.scale.ScaleManager;
import com.selvitro.backgroundcapturecamera.zoomablerecycler.scale.ScaleUp;

/**
 * Pinch-zoom for the gallery grids. It listens to ZoomingRecyclerView's scale gestures: spreading
 * the fingers takes one column away (bigger items), pinching adds one; the grid then animates its
 * items to their new places. The callers set recyclerView and layoutManager before attaching it.
 */
public class ZoomItemAnimator extends DefaultItemAnimator implements ScaleGestureDetector.OnScaleGestureListener {
    public ZoomingRecyclerView recyclerView;
    public GridLayoutManager layoutManager;

    /** A gesture changes the span only after zooming this far (ScaleUp/ScaleDown's getScale). */
    private static final float MIN_SCALE_CHANGE = 0.2f;
    private static final int MIN_SPAN = 1;
    private static final int MAX_SPAN = 5;

    private final ScaleManager scaleManager = new ScaleManager();

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaleManager.scale = null;
        return layoutManager != null;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        if (scaleManager.scale == null) {
            // The first move of the gesture tells zooming in from zooming out.
            if (factor >= 1f) {
                ScaleUp up = new ScaleUp();
                up.scale = 1f;
                scaleManager.scale = up;
            } else {
                ScaleDown down = new ScaleDown();
                down.scale = 1f;
                scaleManager.scale = down;
            }
        }
        scaleManager.scale.updateScale(factor);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (scaleManager.scale == null || scaleManager.scale.getScale() < MIN_SCALE_CHANGE) {
            return;
        }
        int spanCount = layoutManager.getSpanCount() + (scaleManager.scale.getType() == 1 ? -1 : 1);
        scaleManager.scale = null;
        if (spanCount < MIN_SPAN || spanCount > MAX_SPAN) {
            return;
        }
        layoutManager.setSpanCount(spanCount);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }
}
