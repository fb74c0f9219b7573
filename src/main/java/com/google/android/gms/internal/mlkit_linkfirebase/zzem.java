/*
 * Holds one shared ObjectEncoder for zzia values; loading the class builds it and passes
 * confidence and languageCode, numbered 1 and 2, through the descriptor helpers.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzem implements ObjectEncoder {
    /**
     * Static initializers run in source order, so this instance is built before the helper calls
     * below.
     */
    public static final zzem zza = new zzem();

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("confidence"), "languageCode"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        zzia languageConfidence = (zzia) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzem() {}
}
