// Stand-in for ML Kit object detection (com.google.mlkit:object-detection, not served here): the default model's
// options.
package com.google.mlkit.vision.objects.defaults;

import com.google.mlkit.vision.objects.ObjectDetectorOptionsBase;

public class ObjectDetectorOptions extends ObjectDetectorOptionsBase {
    ObjectDetectorOptions(int detectorMode, boolean multipleObjects, boolean classification) {
        super(detectorMode, multipleObjects, classification);
    }

    public static class Builder {
        private int detectorMode = STREAM_MODE;
        private boolean multipleObjects;
        private boolean classification;

        public Builder setDetectorMode(int mode) {
            detectorMode = mode;
            return this;
        }

        public Builder enableMultipleObjects() {
            multipleObjects = true;
            return this;
        }

        public Builder enableClassification() {
            classification = true;
            return this;
        }

        public ObjectDetectorOptions build() {
            return new ObjectDetectorOptions(detectorMode, multipleObjects, classification);
        }
    }
}
