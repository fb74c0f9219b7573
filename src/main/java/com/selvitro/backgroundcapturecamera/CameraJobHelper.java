/*
 * Static wrappers for two platform calls: setting a job's content-update trigger delay in
 * milliseconds, and creating a camera capture session from output configurations.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.job.JobInfo;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.OutputConfiguration;

import java.util.ArrayList;

public final class CameraJobHelper {
    public static void setTriggerContentUpdateDelay(JobInfo.Builder builder, long durationMs) {
        builder.setTriggerContentUpdateDelay(durationMs);
    }

    public static void createCaptureSession(CameraDevice device, ArrayList<OutputConfiguration> configs, CameraCaptureSession.StateCallback callback) throws CameraAccessException {
        // A null handler makes the session callbacks run on the calling thread's looper, so the
        // caller must have one.
        device.createCaptureSessionByOutputConfigurations(configs, callback, null);
    }
}
