package com.selvitro.bvrmotiondetection;

public final class Constants {

    /**
     * The detector MotionDetectionOptimized builds; the ordinal is the stored value of
     * settings_motion_algorithm (the order of listMotionAlgorithmOptions).
     */
    public enum MotionDetectionAlgorithm {
        Luma, Luma_Fast, Fast_AllOver, AdaptiveSize, AdaptiveSizeBlur, BigObjects, SmallAnimals, SmallAnimals2,
        SmallAnimals3, SmallAnimals4, SmallAnimals5
    }
}
