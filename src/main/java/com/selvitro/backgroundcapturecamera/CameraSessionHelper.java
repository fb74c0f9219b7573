/*
 * Static wrapper that creates a camera capture session from a list of output configurations and
 * reports its state to the given callback.
 */
package com.selvitro.backgroundcapturecamera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.OutputConfiguration;

import java.util.ArrayList;

public final class CameraSessionHelper {
    public static void createCaptureSession(CameraDevice device, ArrayList<OutputConfiguration> configs, CameraCaptureSession.StateCallback callback) throws CameraAccessException {
        // With a null handler, callbacks arrive on the calling thread's looper.
        device.createCaptureSessionByOutputConfigurations(configs, callback, null);
    }
}
