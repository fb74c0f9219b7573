// Stand-in for OpenCV (org.opencv:opencv; its classes call a native library this JVM host cannot load).
// It keeps the SVM detector it is given. This stand-in ships no trained people detector: the default one is empty.
package org.opencv.objdetect;

import org.opencv.core.Mat;

public class HOGDescriptor {
    private Mat svmDetector = new Mat();

    public HOGDescriptor() {
    }

    public void setSVMDetector(Mat detector) {
        svmDetector = detector;
    }

    public static Mat getDefaultPeopleDetector() {
        return new Mat();
    }
}
