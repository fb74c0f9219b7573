// Stand-in for ML Kit object detection (com.google.mlkit:object-detection, not served here): what the options of
// the default and the custom-model detector share.
package com.google.mlkit.vision.objects;

public abstract class ObjectDetectorOptionsBase {
    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;

    final int detectorMode;
    final boolean multipleObjects;
    final boolean classification;

    protected ObjectDetectorOptionsBase(int detectorMode, boolean multipleObjects, boolean classification) {
        this.detectorMode = detectorMode;
        this.multipleObjects = multipleObjects;
        this.classification = classification;
    }
}
