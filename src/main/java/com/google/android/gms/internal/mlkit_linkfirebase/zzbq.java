/*
 * Encodes zzat models through the single instance zza. Its static block chains five calls over
 * descriptor names, and encode narrows the untyped model and context arguments before use.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzbq implements ObjectEncoder {
    public static final zzbq zza = new zzbq();

    // Builds the tagged field descriptors of the encoded properties.
    static {
        // Evaluation starts at the innermost "errorCode" builder, then goes through 1 with
        // "isColdCall", 2 with "inputsFormats", 3 with "outputFormats" and 4 with "options", and
        // ends at the call with 5.
        FieldDescriptorHelper.buildIntFieldDescriptor(5,
                BabyMonitorHelper.buildField(4,
                BabyMonitorHelper.buildField(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("errorCode"), "isColdCall"),
                "inputsFormats"), "outputFormats"), "options"));
    }

    /**
     * Only zza is built from this private constructor.
     */
    private zzbq() {
    }

    @Override
    public final void encode(Object model, Object field) throws IOException {
        // A model of another type throws ClassCastException at this cast.
        zzat event = (zzat) model;
        ObjectEncoderContext context = (ObjectEncoderContext) field;
        throw null;
    }
}
