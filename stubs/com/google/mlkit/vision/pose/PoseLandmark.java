// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection, not served here): a body point of a pose
// (its type and place; the app only counts them).
package com.google.mlkit.vision.pose;

import android.graphics.PointF;

public class PoseLandmark {
    public static final int NOSE = 0;
    public static final int LEFT_SHOULDER = 11;
    public static final int RIGHT_SHOULDER = 12;
    public static final int LEFT_HIP = 23;
    public static final int RIGHT_HIP = 24;
    public static final int LEFT_ANKLE = 27;
    public static final int RIGHT_ANKLE = 28;

    private final int type;
    private final PointF position;

    PoseLandmark(int type, PointF position) {
        this.type = type;
        this.position = position;
    }
}
