package com.selvitro.bvrmotiondetection;

import android.graphics.Color;

/**
 * Luminance Motion Detection algorithm implementation.
 * The pixels are compared to some extent by their value.
 * <br></br>
 * Motion is detected if more than mThreshold pixels have changed by at least mPixelThreshold.
 */
public final class LumaMotionDetection implements IMotionDetection {
    public String TextToDisplay;
    public int[] original;
    public int[] originalColor;
    public int[] mPrevious;
    public int mPreviousWidth;
    public int mPreviousHeight;
    public int mThreshold;
    public int mPixelThreshold = 25;
    public boolean IsResetWasSet;
    public boolean isMotionOnPreview, saveMotionBMP;

    @Override
    public void IsSetMovement() {
        IsResetWasSet = true;
    }

    @Override
    public void SetThreshold(final int Threashold) {
        mThreshold = Threashold;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean detect(final int[] image2, final int w, final int h) {

        // Drop the reference frame after a reset request
        if (IsResetWasSet) {
            mPrevious = null;
            IsResetWasSet = false;
        }

        // The first frame, or the first after a reset, only becomes the reference, so motion is
        // never reported for it.
        if (mPrevious == null || IsResetWasSet) {
            // Cloned so later changes to the caller's array do not alter the reference.
            mPrevious = image2.clone();
            mPreviousWidth = w;
            mPreviousHeight = h;
            return false;
        }

        // Prepares the cleared motion overlay and a copy of the frame for marking changed pixels.
        if (isMotionOnPreview) {
            original = new int[image2.length];
            for (int i = 0; i < original.length; i++) {
                original[i] = 0;
            }
        }
        if (saveMotionBMP) {
            originalColor = image2.clone();
        }

        boolean Motion;
        // A change in length or dimensions counts as motion without comparing pixels; the new
        // frame becomes the reference below.
        if (image2.length != mPrevious.length || mPreviousWidth != w || mPreviousHeight != h) {
            Motion = true;
        } else {
            int totPixel = 0;
            int i = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++, i++) {
                    // Only the low 8 bits are compared, which for packed ARGB values is the blue
                    // channel; the mask keeps each value within 0 to 255.
                    int pix1 = image2[i] & 0xff;
                    int pixel2 = mPrevious[i] & 0xff;

                    if (pix1 < 0) {
                        pix1 = 0;
                    }

                    if (pix1 > 0xff) {
                        pix1 = 0xff;
                    }

                    if (pixel2 < 0) {
                        pixel2 = 0;
                    }

                    if (pixel2 > 0xff) {
                        pixel2 = 0xff;
                    }

                    // With mPixelThreshold 25, values 100 and 125 count as changed, but 100 and
                    // 124 do not.
                    if (Math.abs(pix1 - pixel2) >= mPixelThreshold) {
                        totPixel++;
                        if (isMotionOnPreview) {
                            original[i] = Color.RED;
                        }
                        if (saveMotionBMP) {
                            originalColor[i] = Color.RED;
                        }
                    }
                }
            }

            if (totPixel <= 0) {
                totPixel = 0;
            }

            // Motion when the count of changed pixels exceeds the threshold
            Motion = totPixel > mThreshold;
            // Shows the changed count against the threshold, for example 1200 / 1000.
            TextToDisplay = String.format("%d" + " / " + "%d", totPixel, mThreshold);
        }
        // The current frame becomes the next reference whether or not motion was found.
        mPrevious = image2.clone();
        mPreviousWidth = w;
        mPreviousHeight = h;
        return Motion;
    }

}
