package com.selvitro.bvrmotiondetection;

/**
 * Small-animal detection (cells as in RgbMotionDetectionSmallAnimal) that wants one animal in one
 * region: motion is found when the active cells form exactly one group of touching cells (corners
 * count) covering at most a quarter of the cells. Changes at several places apart, or over most of
 * the frame (light, a shaken camera), are not motion. It keeps no colour frame.
 */
public final class RgbMotionDetectionSmallAnimalOneRegion extends RgbMotionDetectionSmallAnimal {

    @Override
    boolean compare(final int[] frame, final int w, final int h) {
        originalColor = null;
        boolean[] active = activeCells(frame, w, h);
        boolean[] group = new boolean[active.length];
        int groups = 0, size = 0;
        int[] stack = new int[active.length];
        for (int start = 0; start < active.length; start++) {
            if (!active[start] || group[start]) {
                continue;
            }
            if (++groups > 1) {
                break;
            }
            int top = 0;
            group[start] = true;
            stack[top++] = start;
            while (top > 0) {
                int c = stack[--top];
                size++;
                int col = c % mCols, row = c / mCols;
                for (int r = Math.max(0, row - 1); r <= Math.min(mRows - 1, row + 1); r++) {
                    for (int k = Math.max(0, col - 1); k <= Math.min(mCols - 1, col + 1); k++) {
                        int n = r * mCols + k;
                        if (active[n] && !group[n]) {
                            group[n] = true;
                            stack[top++] = n;
                        }
                    }
                }
            }
        }
        if (groups != 1 || size > active.length / 4) {
            return false;
        }
        markCells(group, w, h);
        return true;
    }
}
