/*
 * Holds one shared ObjectEncoder for zzie values; class loading builds it and passes
 * detectorOptions and errorCode, numbered 1 and 2, through the descriptor helpers.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzep implements ObjectEncoder {
    public static final zzep zza = new zzep();

    static {
        // The inner buildField call with 1 runs first on the detectorOptions builder and
        // errorCode, and its result becomes the second argument of the helper with 2.
        FieldDescriptorHelper.buildIntFieldDescriptor(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("detectorOptions"), "errorCode"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        zzie detectorOptionsError = (zzie) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzep() {}
}
