/*
 * Wraps a camera output Surface in an OutputConfiguration, ready for building a capture session.
 */
package com.selvitro.backgroundcapturecamera;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

public final class OutputConfigurationFactory {
    public static OutputConfiguration create(Surface surface) {
        return new OutputConfiguration(surface);
    }
}
