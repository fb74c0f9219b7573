package com.selvitro.bvrmotiondetection;

/**
 * Colour motion detection on a down-sampled grid whose step adapts to what it sees: every mod4-th
 * pixel of every mod4-th row is looked at first, and only when one of them changed are the changes
 * counted on the finer mod2 grid. Each changed sample stands for the mod2 x mod2 pixels around it,
 * so motion is found when more than mThreshold pixels changed, as for the other detectors.
 */
public class RgbMotionDetectionAdaptiveSize extends RgbMotionDetection {
    public int mod2 = 2;
    public int mod4 = 4;

    @Override
    final boolean compare(final int[] frame, final int w, final int h) {
        int fine = Math.max(1, mod2);
        int coarse = Math.max(fine, mod4);
        boolean seen = false;
        for (int y = 0; y < h && !seen; y += coarse) {
            for (int x = 0; x < w && !seen; x += coarse) {
                seen = changed(frame, y * w + x);
            }
        }
        int totPixel = 0;
        if (seen) {
            for (int y = 0; y < h; y += fine) {
                for (int x = 0; x < w; x += fine) {
                    if (changed(frame, y * w + x)) {
                        totPixel += fine * fine;
                        // The whole square the sample stands for is marked
                        for (int yy = y; yy < Math.min(h, y + fine); yy++) {
                            for (int xx = x; xx < Math.min(w, x + fine); xx++) {
                                mark(yy * w + xx);
                            }
                        }
                    }
                }
            }
        }
        TextToDisplay = String.format("%d / %d", totPixel, mThreshold);
        return totPixel > mThreshold;
    }
}
