package com.selvitro.bvrmotiondetection;

/**
 * An interface for a motion detection.
 * This interface defines the minimal functionality for a motion detection class.
 *
 */
public interface IMotionDetection {
    /**
     * Checks the current frame for motion against the previous one.
     *
     * @param rgbImage Current image.
     */
    boolean detect(final int[] rgbImage, int w, int h);

    /**
     * Requests that the reference frame is dropped on the next detection.
     *
     */
    void IsSetMovement();

    /**
     * Sets how many pixels must change before detect reports motion; LumaMotionDetection needs
     * strictly more than this count.
     */
    public void SetThreshold(final int Threashold);
}
