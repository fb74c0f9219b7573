// Stand-in for ML Kit selfie segmentation (com.google.mlkit:segmentation-selfie, not served here): its options;
// the stand-in reads each frame alone in either mode.
package com.google.mlkit.vision.segmentation.selfie;

public class SelfieSegmenterOptions {
    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;

    public static class Builder {
        public Builder setDetectorMode(int mode) {
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions();
        }
    }
}
