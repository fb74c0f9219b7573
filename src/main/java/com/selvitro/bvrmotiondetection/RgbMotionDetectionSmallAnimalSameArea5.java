package com.selvitro.bvrmotiondetection;

/** RgbMotionDetectionSmallAnimalSameArea2 wanting the same cell active in 5 frames in a row. */
public final class RgbMotionDetectionSmallAnimalSameArea5 extends RgbMotionDetectionSmallAnimalSameArea2 {

    public RgbMotionDetectionSmallAnimalSameArea5() {
        mFrames = 5;
    }
}
