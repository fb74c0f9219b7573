// Stand-in for ML Kit object detection (com.google.mlkit:object-detection, not served here).
package com.google.mlkit.vision.objects;

public final class ObjectDetection {
    private ObjectDetection() {
    }

    public static ObjectDetector getClient(ObjectDetectorOptionsBase options) {
        return new ObjectDetector(options);
    }
}
