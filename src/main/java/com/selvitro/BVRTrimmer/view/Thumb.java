package com.selvitro.BVRTrimmer.view;

/**
 * One handle of the range bar: its value in percent of the video and its position in pixels along the
 * timeline, and the handle's drawn width.
 */
public class Thumb {
    public float mVal;
    public float mPos;
    public int mWidthBitmap;
}
