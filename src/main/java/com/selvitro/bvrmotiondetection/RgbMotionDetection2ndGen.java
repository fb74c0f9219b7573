package com.selvitro.bvrmotiondetection;

/**
 * Colour motion detection over the whole frame: a pixel has changed when any of its red, green or
 * blue channels moved by at least mPixelThreshold, and motion is found when more than mThreshold
 * pixels changed.
 */
public final class RgbMotionDetection2ndGen extends RgbMotionDetection {

    @Override
    boolean compare(final int[] frame, final int w, final int h) {
        int totPixel = 0;
        for (int i = 0; i < w * h; i++) {
            if (changed(frame, i)) {
                totPixel++;
                mark(i);
            }
        }
        TextToDisplay = String.format("%d / %d", totPixel, mThreshold);
        return totPixel > mThreshold;
    }
}
