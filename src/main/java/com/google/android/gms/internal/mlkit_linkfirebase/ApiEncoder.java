/*
 * Provides one shared ObjectEncoder for ApiEvent values. Loading the class creates the instance
 * and then runs the descriptor setup, while encode only casts its arguments and writes nothing to
 * the context.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class ApiEncoder implements ObjectEncoder {
    public static final ApiEncoder instance = new ApiEncoder();

    // Builds the field descriptor with its tag; the result is not kept.
    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(1, FieldDescriptor.builder("api"));
    }

    @Override
    public final void encode(Object apiEvent, Object objectEncoderContext)
            throws IOException {
        // An argument that is not an ApiEvent stops here with a ClassCastException, but a null
        // argument passes the cast.
        ApiEvent value = (ApiEvent) apiEvent;
        ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
        // Always fails with a NullPointerException.
        throw null;
    }

    private ApiEncoder() {}
}
