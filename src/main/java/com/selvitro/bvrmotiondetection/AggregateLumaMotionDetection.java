package com.selvitro.bvrmotiondetection;

/**
 * Fast luminance motion detection on aggregated blocks: the frame is split into BLOCK x BLOCK
 * squares and only their mean luma (the low 8 bits, as in LumaMotionDetection) is compared. A
 * block has changed when its mean moved by at least LEVEL, and motion is found when the changed
 * blocks cover more than mThreshold pixels: any changed block, unless SetThreshold raises it.
 * mPrevious keeps the reference; with isMotionOnPreview each of its pixels holds its block's mean,
 * the coarse picture the detector compares, otherwise the frame itself.
 */
public final class AggregateLumaMotionDetection implements IMotionDetection {
    static final int BLOCK = 8;
    static final int LEVEL = 20;

    public int[] mPrevious;
    public boolean isMotionOnPreview;
    private int mPreviousWidth, mPreviousHeight, mThreshold;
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
            mPrevious = null;
            mReset = false;
        }
        // The first frame only becomes the reference; a frame of another size is motion.
        boolean compare = mPrevious != null && mPrevious.length == image.length && mPreviousWidth == w && mPreviousHeight == h;
        boolean motion = mPrevious != null && !compare;
        int[] kept = image.clone();
        int area = 0;
        for (int by = 0; by < h; by += BLOCK) {
            for (int bx = 0; bx < w; bx += BLOCK) {
                int bw = Math.min(BLOCK, w - bx), bh = Math.min(BLOCK, h - by);
                int now = mean(image, bx, by, bw, bh, w);
                if (compare && Math.abs(now - mean(mPrevious, bx, by, bw, bh, w)) >= LEVEL) {
                    area += bw * bh;
                }
                if (isMotionOnPreview) {
                    for (int y = by; y < by + bh; y++) {
                        for (int x = bx; x < bx + bw; x++) {
                            kept[y * w + x] = now;
                        }
                    }
                }
            }
        }
        if (compare) {
            motion = area > mThreshold;
        }
        mPrevious = kept;
        mPreviousWidth = w;
        mPreviousHeight = h;
        return motion;
    }

    private static int mean(final int[] values, final int bx, final int by, final int bw, final int bh, final int w) {
        long sum = 0;
        for (int y = by; y < by + bh; y++) {
            for (int x = bx; x < bx + bw; x++) {
                sum += values[y * w + x] & 0xff;
            }
        }
        return (int) (sum / (bw * bh));
    }
}
