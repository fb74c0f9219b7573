package com.selvitro.bvrmotiondetection;

/** RgbMotionDetectionSmallAnimalSameArea2 wanting the same cell active in 3 frames in a row. */
public final class RgbMotionDetectionSmallAnimalSameArea3 extends RgbMotionDetectionSmallAnimalSameArea2 {

    public RgbMotionDetectionSmallAnimalSameArea3() {
        mFrames = 3;
    }
}
