/*
 * Holds one shared ObjectEncoder for zzjd values; loading the class builds it and passes name,
 * type, version and featureLevel through a chain of helper calls numbered 1 to 4.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzea implements ObjectEncoder {
    public static final zzea zza = new zzea();

    static {
        // Arguments are evaluated first, so buildField with 1 runs innermost and first, its result
        // feeds the call with 2, then 3, and the last result reaches the helper with 4.
        FieldDescriptorHelper.buildIntFieldDescriptor(4,
                BabyMonitorHelper.buildField(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("name"), "type"), "version"),
                "featureLevel"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        zzjd modelDescriptor = (zzjd) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzea() {}
}
