package com.selvitro.bvrmotiondetection;

/**
 * Colour motion detection for big objects only: the changed pixels are joined into connected
 * regions (neighbours left, right, up and down), and motion is found when the largest region has
 * more than mThreshold pixels. Scattered changes, however many, never add up. Only the largest
 * region is marked; the preview overlay is published as transparentBMP.
 */
public final class RgbMotionDetectionBigObjects extends RgbMotionDetection {
    public int[] transparentBMP;

    @Override
    public boolean detect(final int[] image, final int w, final int h) {
        boolean motion = super.detect(image, w, h);
        transparentBMP = original;
        return motion;
    }

    @Override
    boolean compare(final int[] frame, final int w, final int h) {
        // 0: unchanged, -1: changed but not yet in a region, n > 0: in region n
        int[] region = new int[w * h];
        for (int i = 0; i < region.length; i++) {
            region[i] = changed(frame, i) ? -1 : 0;
        }
        int[] stack = new int[w * h];
        int largest = 0, largestRegion = 0, regions = 0;
        for (int start = 0; start < region.length; start++) {
            if (region[start] != -1) {
                continue;
            }
            regions++;
            int size = 0, top = 0;
            region[start] = regions;
            stack[top++] = start;
            while (top > 0) {
                int i = stack[--top];
                size++;
                int x = i % w;
                if (x > 0 && region[i - 1] == -1) {
                    region[i - 1] = regions;
                    stack[top++] = i - 1;
                }
                if (x < w - 1 && region[i + 1] == -1) {
                    region[i + 1] = regions;
                    stack[top++] = i + 1;
                }
                if (i >= w && region[i - w] == -1) {
                    region[i - w] = regions;
                    stack[top++] = i - w;
                }
                if (i + w < region.length && region[i + w] == -1) {
                    region[i + w] = regions;
                    stack[top++] = i + w;
                }
            }
            if (size > largest) {
                largest = size;
                largestRegion = regions;
            }
        }
        for (int i = 0; i < region.length && largestRegion > 0; i++) {
            if (region[i] == largestRegion) {
                mark(i);
            }
        }
        TextToDisplay = String.format("%d / %d", largest, mThreshold);
        return largest > mThreshold;
    }
}
