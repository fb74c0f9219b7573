/*
 * Encodes zzbe models through the shared singleton zza. The static block runs after zza is stored,
 * and encode narrows its untyped model and context before use.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzbz implements ObjectEncoder {
    public static final zzbz zza = new zzbz();

    // Builds the tagged field descriptors of the encoded properties.
    static {
        // The innermost call runs first, builder("logEventKey"), then 1 with "eventCount", then 2
        // with "inferenceDurationStats", and the call with 3 ends the chain.
        FieldDescriptorHelper.buildIntFieldDescriptor(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("logEventKey"), "eventCount"),
                "inferenceDurationStats"));
    }

    /**
     * Private and used only for zza.
     */
    private zzbz() {
    }

    @Override
    public final void encode(Object model, Object field) throws IOException {
        // Passing something other than a zzbe throws ClassCastException at this cast.
        zzbe event = (zzbe) model;
        ObjectEncoderContext context = (ObjectEncoderContext) field;
        throw null;
    }
}
