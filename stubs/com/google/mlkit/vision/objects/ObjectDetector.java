// Stand-in for ML Kit object detection (com.google.mlkit:object-detection and object-detection-custom, not served
// here). Objects are the blobs that stand out from the picture's background (mlstandin.Foreground), largest first;
// without multiple objects only the largest. In stream mode an object keeps the tracking id of the last frame's
// object whose box held its centre. Classification gives one label: "Plant" for a mostly green object, else
// "Home good", with the share of its box the object fills as confidence. A custom model (a remote .tflite
// classifier) can't be run here: its detector labels the same way.
package com.google.mlkit.vision.objects;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mlstandin.Foreground;

public final class ObjectDetector {
    private final ObjectDetectorOptionsBase options;
    private List<DetectedObject> last = new ArrayList<>();
    private int nextTrackingId = 0;

    ObjectDetector(ObjectDetectorOptionsBase options) {
        this.options = options;
    }

    public Task<List<DetectedObject>> process(InputImage image) {
        try {
            return Tasks.forResult(detect(new Foreground(image.getBitmapInternal())));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private synchronized List<DetectedObject> detect(Foreground picture) {
        List<DetectedObject> objects = new ArrayList<>();
        for (Foreground.Blob blob : picture.blobs()) {
            if (!objects.isEmpty() && !options.multipleObjects) {
                break;
            }
            List<DetectedObject.Label> labels = Collections.emptyList();
            if (options.classification) {
                boolean plant = blob.green > blob.red && blob.green > blob.blue;
                labels = Collections.singletonList(new DetectedObject.Label(plant ? "Plant" : "Home good",
                        blob.fill(picture.step()), plant ? 1 : 0));
            }
            objects.add(new DetectedObject(blob.box, trackingId(blob.box), labels));
        }
        if (options.detectorMode == ObjectDetectorOptionsBase.STREAM_MODE) {
            last = objects;
        }
        return objects;
    }

    public synchronized void close() {
        last = new ArrayList<>();
    }

    private Integer trackingId(Rect box) {
        if (options.detectorMode != ObjectDetectorOptionsBase.STREAM_MODE) {
            return null;
        }
        for (DetectedObject previous : last) {
            if (previous.getBoundingBox().contains(box.centerX(), box.centerY())) {
                return previous.getTrackingId();
            }
        }
        return nextTrackingId++;
    }
}
