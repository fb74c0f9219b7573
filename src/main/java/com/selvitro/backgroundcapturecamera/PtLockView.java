package com.selvitro.backgroundcapturecamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvitro.backgroundcapturecamera.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A square grid of dots (3 by 3) the user joins with a finger. Moving over a dot adds it to the
 * pattern once; listeners hear of every new dot and of the finished pattern when the finger lifts.
 * The view mode (correct, auto-draw, wrong) sets the colour the pattern is drawn in.
 */
public class PtLockView extends View {
    public static final int CORRECT = 0;
    public static final int AUTO_DRAW = 1;
    public static final int WRONG = 2;

    public final List<PatternLockViewListener> mPatternListeners = new ArrayList<>();
    private final int mDotCount = 3;
    private final ArrayList<Dot> mPattern = new ArrayList<>();
    private boolean[][] mSelected = new boolean[mDotCount][mDotCount];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mViewMode = CORRECT;
    private float mLastX, mLastY;
    private boolean mDrawing;

    public PtLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getDotCount() {
        return mDotCount;
    }

    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mDotCount;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mDotCount;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** Adds the dot under (x, y) when the point lies within its hit circle and it is not taken yet. */
    private void hit(float x, float y) {
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        if (row < 0 || column < 0 || row >= mDotCount || column >= mDotCount || mSelected[row][column]) {
            return;
        }
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        float dx = x - centerX(column), dy = y - centerY(row);
        if (dx * dx + dy * dy > radius * radius) {
            return;
        }
        mSelected[row][column] = true;
        mPattern.add(new Dot(row, column));
        for (PatternLockViewListener listener : mPatternListeners) {
            listener.onProgress(new ArrayList<>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPattern.clear();
                mSelected = new boolean[mDotCount][mDotCount];
                mViewMode = CORRECT;
                mDrawing = true;
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    hit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                hit(event.getX(), event.getY());
                mDrawing = false;
                if (!mPattern.isEmpty()) {
                    ArrayList<Dot> pattern = new ArrayList<>(mPattern);
                    for (PatternLockViewListener listener : new ArrayList<>(mPatternListeners)) {
                        listener.onComplete(pattern);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDrawing = false;
                mPattern.clear();
                mSelected = new boolean[mDotCount][mDotCount];
                break;
            default:
                return false;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int patternColor = mViewMode == WRONG ? Color.RED : mViewMode == AUTO_DRAW ? Color.BLUE : Color.GREEN;
        float radius = Math.min(cellWidth(), cellHeight()) * 0.1f;
        mPathPaint.setColor(patternColor);
        mPathPaint.setStrokeWidth(radius);
        for (int i = 1; i < mPattern.size(); i++) {
            Dot from = mPattern.get(i - 1), to = mPattern.get(i);
            canvas.drawLine(centerX(from.mColumn), centerY(from.mRow), centerX(to.mColumn), centerY(to.mRow), mPathPaint);
        }
        if (mDrawing && !mPattern.isEmpty()) {
            Dot last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.mColumn), centerY(last.mRow), mLastX, mLastY, mPathPaint);
        }
        for (int row = 0; row < mDotCount; row++) {
            for (int column = 0; column < mDotCount; column++) {
                mDotPaint.setColor(mSelected[row][column] ? patternColor : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row), radius, mDotPaint);
            }
        }
    }

    /** One dot of the grid, by its row and column (both from 0). */
    public static class Dot {
        public final int mRow;
        public final int mColumn;

        public Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }
    }
}
