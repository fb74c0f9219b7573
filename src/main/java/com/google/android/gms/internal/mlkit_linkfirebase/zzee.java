/*
 * Holds one shared ObjectEncoder for zzht values, and on class load passes a builder for the
 * single name errorCode straight to the helper with number 1.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzee implements ObjectEncoder {
    public static final zzee zza = new zzee();

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(1, FieldDescriptor.builder("errorCode"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        // Null passes this cast; a non-zzht object throws ClassCastException.
        zzht errorCodeEvent = (zzht) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzee() {}
}
