/*
 * Holds one shared ObjectEncoder for zzib values and on class load passes a builder for the single
 * name identifiedLanguage to the helper with number 1.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzen implements ObjectEncoder {
    public static final zzen zza = new zzen();

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(1, FieldDescriptor.builder("identifiedLanguage"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        // A null obj passes; any non-zzib object throws ClassCastException here.
        zzib identifiedLanguage = (zzib) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzen() {}
}
