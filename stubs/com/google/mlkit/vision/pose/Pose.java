// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection, not served here): a detected pose.
package com.google.mlkit.vision.pose;

import java.util.List;

public class Pose {
    private final List<PoseLandmark> landmarks;

    Pose(List<PoseLandmark> landmarks) {
        this.landmarks = landmarks;
    }

    public List<PoseLandmark> getAllPoseLandmarks() {
        return landmarks;
    }
}
