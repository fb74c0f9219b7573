package com.selvitro.BVRTrimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selvitro.BVRTrimmer.interfaces.OnProgressVideoListener;

/**
 * A thin bar under the video: the selected range in grey and, inside it, the part already played in
 * colour. Follows the range bar's handles and the playback progress.
 */
public class ProgressBarView extends View implements RangeSeekBarView.OnRangeSeekBarListener, OnProgressVideoListener {

    private final Paint mRangePaint = new Paint();
    private final Paint mPlayedPaint = new Paint();
    private float mStart;
    private float mEnd = 100;
    private float mPlayed = -1;

    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRangePaint.setColor(Color.GRAY);
        mPlayedPaint.setColor(Color.rgb(255, 152, 0));
    }

    private void setEdge(int index, float value) {
        if (index == 0) {
            mStart = value;
        } else {
            mEnd = value;
        }
        mPlayed = -1;
        invalidate();
    }

    @Override
    public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
        setEdge(index, value);
    }

    @Override
    public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
        setEdge(index, value);
    }

    @Override
    public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
        setEdge(index, value);
    }

    @Override
    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
        setEdge(index, value);
    }

    @Override
    public void updateProgress(int time, int percent) {
        mPlayed = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scale = getWidth() / 100f;
        canvas.drawRect(mStart * scale, 0, mEnd * scale, getHeight(), mRangePaint);
        if (mPlayed >= mStart) {
            canvas.drawRect(mStart * scale, 0, Math.min(mPlayed, mEnd) * scale, getHeight(), mPlayedPaint);
        }
    }
}
