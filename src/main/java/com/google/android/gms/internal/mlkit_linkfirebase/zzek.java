/*
 * Holds one shared ObjectEncoder for zzhz values; class loading builds it, then passes maxLabels,
 * confidenceThreshold and customLocalModelOptions through three nested helper calls numbered 1 to
 * 3.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzek implements ObjectEncoder {
    public static final zzek zza = new zzek();

    static {
        // Evaluation goes inside out: buildField with 1 runs on maxLabels and confidenceThreshold,
        // buildField with 2 adds customLocalModelOptions, and the helper with 3 gets that result.
        FieldDescriptorHelper.buildIntFieldDescriptor(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("maxLabels"),
                "confidenceThreshold"), "customLocalModelOptions"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        zzhz labelerOptions = (zzhz) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzek() {}
}
