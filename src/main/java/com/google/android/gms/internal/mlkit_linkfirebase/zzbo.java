/*
 * Encoder for zzar objects, reachable only through the singleton zza because the constructor is
 * private; class loading runs its static block once, chaining helper calls over a field descriptor
 * builder.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzbo implements ObjectEncoder {
    public static final zzbo zza = new zzbo();

    static {
        // The chain starts from a builder named errorCode and passes the numbers 1 to 4 together
        // with the names isColdCall, imageInfo and options to the helpers.
        FieldDescriptorHelper.buildIntFieldDescriptor(4, BabyMonitorHelper.buildField(3, BabyMonitorHelper.buildField(2, BabyMonitorHelper.buildField(1, FieldDescriptor.builder("errorCode"), "isColdCall"), "imageInfo"), "options"));
    }

    private zzbo() {
    }

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object obj, Object obj2) throws IOException {
        zzar inferenceOptions = (zzar) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        throw null;
    }
}
