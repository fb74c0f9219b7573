/*
 * Holds one shared ObjectEncoder for zzhq values, built at class load, and on that load passes the
 * names eventType and errorCode with the numbers 1 and 2 to the descriptor helpers.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzdz implements ObjectEncoder {
    /**
     * Static initializers run in source order, so this instance exists before the static block
     * below runs.
     */
    public static final zzdz zza = new zzdz();

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("eventType"), "errorCode"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        zzhq errorEventLog = (zzhq) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzdz() {}
}
