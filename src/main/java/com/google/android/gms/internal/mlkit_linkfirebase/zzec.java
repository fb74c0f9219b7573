/*
 * Holds one shared ObjectEncoder for zzhr values; class loading builds it and threads category,
 * classificationConfidence, trackingId and labelCount through helper calls numbered 1 to 4.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzec implements ObjectEncoder {
    public static final zzec zza = new zzec();

    static {
        // The innermost call, with 1 and the category builder, runs first; each result becomes the
        // second argument of the next call out, ending at the helper with 4.
        FieldDescriptorHelper.buildIntFieldDescriptor(4,
                BabyMonitorHelper.buildField(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("category"),
                "classificationConfidence"), "trackingId"), "labelCount"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        zzhr imageLabel = (zzhr) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzec() {}
}
