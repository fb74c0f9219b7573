/*
 * Encodes zzbj models through one shared instance, zza. The static block makes a single call, with
 * no chaining, and encode casts its model and context arguments.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzcf implements ObjectEncoder {
    public static final zzcf zza = new zzcf();

    // Builds the tagged field descriptor of the encoded property.
    static {
        // The "errorCode" builder is evaluated first and then passed with 1 to the outer call.
        FieldDescriptorHelper.buildIntFieldDescriptor(1, FieldDescriptor.builder("errorCode"));
    }

    /**
     * Private, so zza is the only instance.
     */
    private zzcf() {
    }

    @Override
    public final void encode(Object model, Object field) throws IOException {
        // A non-zzbj model fails here with ClassCastException.
        zzbj event = (zzbj) model;
        ObjectEncoderContext context = (ObjectEncoderContext) field;
        throw null;
    }
}
