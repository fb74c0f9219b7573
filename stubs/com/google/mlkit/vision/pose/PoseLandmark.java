// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection, not served here): a body point of a pose
// (the app only counts them).
package com.google.mlkit.vision.pose;

public class PoseLandmark {
    PoseLandmark() {
    }
}
