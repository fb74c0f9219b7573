package com.selvitro.bvrmotiondetection;

/**
 * RgbMotionDetectionAdaptiveSize on smoothed frames: each frame is blurred (ImageProcessing.Blur)
 * before it is compared, so single noisy pixels fade below the pixel threshold. The reference
 * recovers gradually: each new frame is blended into it, recoverSmall tenths of the frame to
 * recoverBig tenths of the old reference (10 and 0 make the frame the reference at once).
 */
public final class RgbMotionDetectionAdaptiveSizeBlur extends RgbMotionDetectionAdaptiveSize {
    public int recoverSmall = 5;
    public int recoverBig = 5;

    @Override
    int[] prepare(final int[] image, final int w, final int h) {
        int[] blurred = image.clone();
        ImageProcessing.Blur(blurred, w, h);
        return blurred;
    }

    @Override
    void keep(final int[] frame, final int w, final int h) {
        if (mReference == null || mReference.length != frame.length || mWidth != w || mHeight != h) {
            super.keep(frame, w, h);
            return;
        }
        for (int i = 0; i < frame.length; i++) {
            int blended = 0;
            // Each 8-bit channel (alpha too) is blended on its own
            for (int shift = 0; shift < 32; shift += 8) {
                int channel = (((mReference[i] >>> shift) & 0xff) * recoverBig
                        + ((frame[i] >>> shift) & 0xff) * recoverSmall) / 10;
                blended |= Math.max(0, Math.min(0xff, channel)) << shift;
            }
            mReference[i] = blended;
        }
    }
}
