/*
 * Supplies one encoder for EventOptions values. Class loading builds descriptors tagged 1 to 5 on
 * an "options" builder, and encode casts its arguments without emitting any field.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class EventOptionsEncoder
        implements ObjectEncoder {
    public static final EventOptionsEncoder instance = new EventOptionsEncoder();

    // Builds the field descriptors with their tags; the results are not kept.
    static {
        // Inside-out evaluation gives 1 with "eventType", 2 with "errorCode", then 3 for this
        // unnamed outer call.
        FieldDescriptorHelper.buildIntFieldDescriptor(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("options"), "eventType"),
                "errorCode"));
    }

    @Override
    public final void encode(Object eventOptions, Object objectEncoderContext)
            throws IOException {
        // The interface is implemented raw, so the value arrives as Object; a value of the wrong
        // type fails here with a ClassCastException.
        EventOptions value = (EventOptions) eventOptions;
        ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
        // Always fails with a NullPointerException.
        throw null;
    }

    private EventOptionsEncoder() {}
}
