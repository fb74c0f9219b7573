/*
 * Supplies a shared encoder for ErrorEvent2 values. The class builds descriptors tagged 1 to 3
 * from a "source" builder, and encode only casts its arguments.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class ErrorEncoder implements ObjectEncoder {
    public static final ErrorEncoder instance = new ErrorEncoder();

    // Builds the field descriptors with their tags; the results are not kept.
    static {
        // The innermost call runs first with 1 and "errorCode", then 2 with "errorMessage", then 3
        // here with no name.
        FieldDescriptorHelper.buildIntFieldDescriptor(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("source"), "errorCode"),
                "errorMessage"));
    }

    @Override
    public final void encode(Object error, Object objectEncoderContext)
            throws IOException {
        ErrorEvent2 value = (ErrorEvent2) error;
        ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
        // Always fails with a NullPointerException.
        throw null;
    }

    /**
     * The constructor is private, so the instance field holds the only object of this class that
     * the shown code creates.
     */
    private ErrorEncoder() {}
}
