package com.selvitro.bvrmotiondetection;

import android.graphics.Color;

/**
 * What the Rgb detectors share, after LumaMotionDetection: the first frame (or the first after
 * IsSetMovement) is only the reference, a frame of another size is motion, and a pixel has changed
 * when one of its colour channels differs from the reference by at least mPixelThreshold. Each
 * detector decides in compare how the changed pixels make motion, and marks them in the overlays.
 */
abstract class RgbMotionDetection implements IMotionDetection {
    public String TextToDisplay;
    /** Preview overlay: Color.RED on the pixels marked, 0 elsewhere (built when isMotionOnPreview). */
    public int[] original;
    /** A copy of the frame with the marked pixels in Color.RED (built when saveMotionBMP). */
    public int[] originalColor;
    public int mThreshold;
    /** The default that a pixel threshold of 0 in the settings stands for. */
    public int mPixelThreshold = 25;
    public boolean isMotionOnPreview, saveMotionBMP;

    int[] mReference;
    int mWidth, mHeight;
    private boolean mReset;

    @Override
    public void IsSetMovement() {
        mReset = true;
    }

    @Override
    public void SetThreshold(final int Threashold) {
        mThreshold = Threashold;
    }

    @Override
    public boolean detect(final int[] image, final int w, final int h) {
        if (mReset) {
            mReference = null;
            mReset = false;
        }
        int[] frame = prepare(image, w, h);
        if (mReference == null) {
            keep(frame, w, h);
            return false;
        }
        original = isMotionOnPreview ? new int[image.length] : null;
        originalColor = saveMotionBMP ? image.clone() : null;
        boolean motion = image.length != mReference.length || w != mWidth || h != mHeight || compare(frame, w, h);
        keep(frame, w, h);
        return motion;
    }

    /** Decides motion between frame and mReference (same size), sets TextToDisplay and marks pixels. */
    abstract boolean compare(int[] frame, int w, int h);

    /** The values the detector compares and keeps; the frame itself unless a detector smooths it. */
    int[] prepare(int[] image, int w, int h) {
        return image;
    }

    /** Makes frame the next reference. */
    void keep(int[] frame, int w, int h) {
        mReference = frame.clone();
        mWidth = w;
        mHeight = h;
    }

    final boolean changed(int[] frame, int i) {
        int a = frame[i], b = mReference[i];
        int diff = Math.max(Math.abs(Color.red(a) - Color.red(b)), Math.abs(Color.green(a) - Color.green(b)));
        return Math.max(diff, Math.abs(Color.blue(a) - Color.blue(b))) >= mPixelThreshold;
    }

    final void mark(int i) {
        if (original != null) {
            original[i] = Color.RED;
        }
        if (originalColor != null) {
            originalColor[i] = Color.RED;
        }
    }
}
