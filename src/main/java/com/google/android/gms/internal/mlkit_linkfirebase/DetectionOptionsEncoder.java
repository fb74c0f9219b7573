/*
 * Provides one shared encoder for DetectionOptions values. Class initialization creates the
 * instance and then builds three tagged descriptors, and encode casts both arguments without
 * writing anything to the context.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class DetectionOptionsEncoder
        implements ObjectEncoder {
    public static final DetectionOptionsEncoder instance = new DetectionOptionsEncoder();

    // Builds the field descriptors with their tags; the results are not kept.
    static {
        // Arguments are evaluated inside out, so tag 1 with "eventType" on the "options" builder
        // runs first, then 2 with "errorCode", and 3 comes last with no name.
        FieldDescriptorHelper.buildIntFieldDescriptor(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("options"), "eventType"),
                "errorCode"));
    }

    @Override
    public final void encode(Object detectionOptions, Object objectEncoderContext)
            throws IOException {
        // The interface is implemented raw, so both parameters arrive as Object and are cast here;
        // an argument of the wrong type throws a ClassCastException first.
        DetectionOptions value = (DetectionOptions) detectionOptions;
        ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
        // Always fails with a NullPointerException.
        throw null;
    }

    private DetectionOptionsEncoder() {}
}
