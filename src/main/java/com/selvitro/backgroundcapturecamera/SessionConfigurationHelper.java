/*
 * Builds a regular, non-high-speed camera session configuration from output configurations, with
 * its state callbacks delivered through the given executor.
 */
package com.selvitro.backgroundcapturecamera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class SessionConfigurationHelper {
    public static SessionConfiguration create(ArrayList<OutputConfiguration> configs, Executor executor, CameraCaptureSession.StateCallback callback) {
        return new SessionConfiguration(SessionConfiguration.SESSION_REGULAR, configs, executor, callback);
    }
}
