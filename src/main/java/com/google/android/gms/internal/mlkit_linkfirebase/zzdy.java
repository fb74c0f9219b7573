/*
 * Holds one shared ObjectEncoder for zzhp values; loading the class builds that instance and then
 * sends eventType and errorCode, numbered 1 and 2, through the descriptor helpers.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzdy implements ObjectEncoder {
    public static final zzdy zza = new zzdy();

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("eventType"), "errorCode"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        // A null obj passes this cast; an object of any other class throws ClassCastException
        // before the context is cast.
        zzhp errorEvent = (zzhp) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzdy() {}
}
