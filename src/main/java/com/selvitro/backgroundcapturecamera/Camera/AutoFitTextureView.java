/*
 * TextureView whose measured size can be locked to a width:height ratio set at runtime.
 * setAspectRatio stores the ratio and requests a new layout. onMeasure then keeps one dimension
 * from the parent's measure spec and derives the other. A zero in either part of the ratio means
 * no ratio, and the view takes the spec sizes as given.
 */
package com.selvitro.backgroundcapturecamera.Camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    /**
     * Zero in either ratio field means unset.
     */
    public int mRatioWidth = 0;
    public int mRatioHeight = 0;

    public AutoFitTextureView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(final Context context, final AttributeSet attrs,final int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setAspectRatio(final int width, final int height) {
        // Zero is accepted and clears the ratio; only negative values are rejected.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        // Triggers a fresh onMeasure so the new ratio takes effect.
        requestLayout();
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec,final int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width  = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight)
        {
            setMeasuredDimension(width, height);
        }
        else
        {
            // Integer math truncates. Example: a 1080x1920 spec with ratio 3:4 gives 1920*3/4 =
            // 1440, which exceeds 1080, so the view measures 1440x1920 and extends past the spec
            // width.
            if (width < height * mRatioWidth / mRatioHeight)
            {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
            else{
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            }
        }
    }
}
