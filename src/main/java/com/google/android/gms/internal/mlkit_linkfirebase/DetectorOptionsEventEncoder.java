/*
 * Holds a single encoder instance for DetectorOptionsEvent values. The static setup builds
 * descriptors tagged 1 to 3 on a "detectorOptions" builder, and encode casts its inputs but
 * records nothing.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class DetectorOptionsEventEncoder
        implements ObjectEncoder {
    /**
     * This is assigned before the static block below runs, because static initializers execute in
     * textual order.
     */
    public static final DetectorOptionsEventEncoder instance = new DetectorOptionsEventEncoder();

    // Builds the field descriptors with their tags; the results are not kept.
    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("detectorOptions"), "eventType"),
                "errorCode"));
    }

    @Override
    public final void encode(Object detectorOptionsEvent, Object objectEncoderContext)
            throws IOException {
        // A null argument passes this cast; any other object that is not a DetectorOptionsEvent
        // throws a ClassCastException here.
        DetectorOptionsEvent value = (DetectorOptionsEvent) detectorOptionsEvent;
        ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
        // Always fails with a NullPointerException.
        throw null;
    }

    private DetectorOptionsEventEncoder() {}
}
