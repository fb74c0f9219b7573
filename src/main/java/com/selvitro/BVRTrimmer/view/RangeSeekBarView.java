package com.selvitro.BVRTrimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Two handles over the timeline marking the start (thumb 0) and end (thumb 1) of the selection. The
 * timeline lies between the handles' widths at both ends; a handle's position is its pixel offset along
 * it, and its value the same in percent. Dragging one handle never takes it past the other, and when
 * mMaxWidth is set the selection never grows wider than that: the other handle is pulled along.
 */
public class RangeSeekBarView extends View {

    public interface OnRangeSeekBarListener {
        void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

        void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

        void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

        void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
    }

    public List<OnRangeSeekBarListener> mListeners;
    public List<Thumb> mThumbs;
    public float mMaxWidth;

    private final Paint mThumbPaint = new Paint();
    private final Paint mShadowPaint = new Paint();
    private int mCurrentThumb = -1;
    private float mLastX;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbs = new ArrayList<>();
        int width = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 2; i++) {
            Thumb thumb = new Thumb();
            thumb.mWidthBitmap = width;
            thumb.mVal = i * 100;
            mThumbs.add(thumb);
        }
        mThumbPaint.setColor(Color.WHITE);
        mShadowPaint.setColor(Color.argb(160, 0, 0, 0));
    }

    public List<Thumb> getThumbs() {
        return mThumbs;
    }

    /** Pixel length of the timeline between the handles. */
    private float getTimelineWidth() {
        return Math.max(0, getWidth() - 2 * mThumbs.get(0).mWidthBitmap);
    }

    /** Places a handle at a value (percent) without telling the listeners. */
    public void setThumbValue(float value, int index) {
        Thumb thumb = mThumbs.get(index);
        thumb.mVal = value;
        thumb.mPos = value * getTimelineWidth() / 100f;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < mThumbs.size(); i++) {
            setThumbValue(mThumbs.get(i).mVal, i);
        }
        if (mListeners != null) {
            for (int i = 0; i < mThumbs.size(); i++) {
                for (OnRangeSeekBarListener listener : mListeners) {
                    listener.onCreate(this, i, mThumbs.get(i).mVal);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the handle whose drawn centre is nearer; thumb 1 is drawn one handle width further right
                float width = mThumbs.get(0).mWidthBitmap;
                float distance0 = Math.abs(x - (mThumbs.get(0).mPos + width / 2));
                float distance1 = Math.abs(x - (mThumbs.get(1).mPos + width * 1.5f));
                mCurrentThumb = distance0 <= distance1 ? 0 : 1;
                mLastX = x;
                notify(mCurrentThumb, 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentThumb < 0) {
                    return false;
                }
                moveThumb(mCurrentThumb, mThumbs.get(mCurrentThumb).mPos + x - mLastX);
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentThumb < 0) {
                    return false;
                }
                onSeekStop(this, mCurrentThumb, mThumbs.get(mCurrentThumb).mVal);
                mCurrentThumb = -1;
                return true;
        }
        return false;
    }

    private void moveThumb(int index, float pos) {
        float timeline = getTimelineWidth();
        if (timeline <= 0) {
            return;
        }
        int other = 1 - index;
        pos = Math.max(0, Math.min(timeline, pos));
        // a handle stops at the other one
        pos = index == 0 ? Math.min(pos, mThumbs.get(other).mPos) : Math.max(pos, mThumbs.get(other).mPos);
        setThumbValue(pos * 100f / timeline, index);
        notify(index, 1);
        float otherPos = mThumbs.get(other).mPos;
        if (mMaxWidth > 0 && Math.abs(pos - otherPos) > mMaxWidth) {
            setThumbValue((index == 0 ? pos + mMaxWidth : pos - mMaxWidth) * 100f / timeline, other);
            notify(other, 1);
        }
    }

    /** what: 0 seek start, 1 seek. */
    private void notify(int index, int what) {
        if (mListeners == null) {
            return;
        }
        float value = mThumbs.get(index).mVal;
        for (OnRangeSeekBarListener listener : mListeners) {
            if (what == 0) {
                listener.onSeekStart(this, index, value);
            } else {
                listener.onSeek(this, index, value);
            }
        }
    }

    /** Tells the listeners that a handle came to rest at a value. */
    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
        if (mListeners == null) {
            return;
        }
        for (OnRangeSeekBarListener listener : mListeners) {
            listener.onSeekStop(rangeSeekBarView, index, value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = mThumbs.get(0).mWidthBitmap;
        float start = mThumbs.get(0).mPos + width;
        float end = mThumbs.get(1).mPos + width;
        // darken what is cut away, then draw the handles at the selection's edges
        canvas.drawRect(width, 0, start, getHeight(), mShadowPaint);
        canvas.drawRect(end, 0, getWidth() - width, getHeight(), mShadowPaint);
        canvas.drawRect(start - width, 0, start, getHeight(), mThumbPaint);
        canvas.drawRect(end, 0, end + width, getHeight(), mThumbPaint);
    }
}
