// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection, not served here): its options; the
// stand-in reads each frame alone in either mode.
package com.google.mlkit.vision.pose.defaults;

public class PoseDetectorOptions {
    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;

    public static class Builder {
        public Builder setDetectorMode(int mode) {
            return this;
        }

        public PoseDetectorOptions build() {
            return new PoseDetectorOptions();
        }
    }
}
