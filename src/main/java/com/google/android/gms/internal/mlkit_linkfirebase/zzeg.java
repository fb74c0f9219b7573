/*
 * Holds one shared ObjectEncoder for zzhv values; its class load hands the builder for the one
 * name errorCode to the helper with number 1, with no buildField step.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzeg implements ObjectEncoder {
    public static final zzeg zza = new zzeg();

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(1, FieldDescriptor.builder("errorCode"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        zzhv errorCodeDetail = (zzhv) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    /**
     * Private, so the zza field above is the one place an instance is made.
     */
    private zzeg() {}
}
