package com.selvitro.bvrmotiondetection;

/** RgbMotionDetectionSmallAnimalSameArea2 wanting the same cell active in 4 frames in a row. */
public final class RgbMotionDetectionSmallAnimalSameArea4 extends RgbMotionDetectionSmallAnimalSameArea2 {

    public RgbMotionDetectionSmallAnimalSameArea4() {
        mFrames = 4;
    }
}
