// Stand-in for ML Kit object detection with a custom model (com.google.mlkit:object-detection-custom, not served
// here): the options of a detector classifying with a remote model.
package com.google.mlkit.vision.objects.custom;

import com.google.mlkit.common.model.CustomRemoteModel;
import com.google.mlkit.vision.objects.ObjectDetectorOptionsBase;

public class CustomObjectDetectorOptions extends ObjectDetectorOptionsBase {
    CustomObjectDetectorOptions(int detectorMode, boolean multipleObjects, boolean classification) {
        super(detectorMode, multipleObjects, classification);
    }

    public static class Builder {
        private int detectorMode = STREAM_MODE;
        private boolean multipleObjects;
        private boolean classification;

        public Builder(CustomRemoteModel model) {
        }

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

        public CustomObjectDetectorOptions build() {
            return new CustomObjectDetectorOptions(detectorMode, multipleObjects, classification);
        }
    }
}
