/*
 * Encoder for zzas objects, reachable only through the singleton zza because the constructor is
 * private; its static block runs once at class load and chains helper calls over a field
 * descriptor builder.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzbn implements ObjectEncoder {
    public static final zzbn zza = new zzbn();

    static {
        // The chain starts from a builder named logEventKey and passes the numbers 1, 2 and 3
        // together with the names eventCount and inferenceDurationStats to the helpers.
        FieldDescriptorHelper.buildIntFieldDescriptor(3, BabyMonitorHelper.buildField(2, BabyMonitorHelper.buildField(1, FieldDescriptor.builder("logEventKey"), "eventCount"), "inferenceDurationStats"));
    }

    private zzbn() {
    }

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object obj, Object obj2) throws IOException {
        zzas eventStats = (zzas) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        throw null;
    }
}
