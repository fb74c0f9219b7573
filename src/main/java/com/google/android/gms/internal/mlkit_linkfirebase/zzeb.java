/*
 * Holds one shared ObjectEncoder for zzje values, created at class load together with a helper
 * call chain over the names deviceInfos and errorInfo, numbered 1 and 2.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzeb implements ObjectEncoder {
    public static final zzeb zza = new zzeb();

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("deviceInfos"), "errorInfo"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        // The cast accepts null and throws ClassCastException for any object that is not a zzje,
        // before the context cast on the next line runs.
        zzje deviceInfoLog = (zzje) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzeb() {}
}
