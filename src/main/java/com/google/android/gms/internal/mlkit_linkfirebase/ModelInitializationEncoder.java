/*
 * Supplies one encoder for ModelInitializationEvent values. Class setup builds descriptors tagged
 * 1 to 5 on a "remoteModelOptions" builder, and encode casts its inputs and records nothing.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class ModelInitializationEncoder
        implements ObjectEncoder {
    public static final ModelInitializationEncoder instance = new ModelInitializationEncoder();

    // Builds the field descriptors with their tags; the results are not kept.
    static {
        // Inside out, the tags are 1 "localModelOptions", 2 "errorCodes", 3
        // "modelInitializationMs", 4 "isNnApiEnabled", and 5 for this call with no name.
        FieldDescriptorHelper.buildIntFieldDescriptor(5,
                BabyMonitorHelper.buildField(4,
                BabyMonitorHelper.buildField(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("remoteModelOptions"),
                "localModelOptions"), "errorCodes"), "modelInitializationMs"), "isNnApiEnabled"));
    }

    @Override
    public final void encode(Object modelInitializationEvent, Object objectEncoderContext)
            throws IOException {
        // Because ObjectEncoder is implemented raw, both parameters are Object; a value of another
        // type throws a ClassCastException here, before the throw below.
        ModelInitializationEvent value = (ModelInitializationEvent) modelInitializationEvent;
        ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
        // Always fails with a NullPointerException.
        throw null;
    }

    private ModelInitializationEncoder() {}
}
