/*
 * Holds one shared ObjectEncoder for zzic values and on class load hands a builder for the one
 * name identifiedLanguages to the helper with number 1.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzeo implements ObjectEncoder {
    public static final zzeo zza = new zzeo();

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(1, FieldDescriptor.builder("identifiedLanguages"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        zzic identifiedLanguages = (zzic) obj;
        // A context of another class than ObjectEncoderContext throws ClassCastException here,
        // after obj was cast.
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzeo() {}
}
