/*
 * Supplies a shared encoder for ModelOperationEvent values. The static block builds three tagged
 * descriptors from a "modelType" builder, and encode casts its arguments but writes no field.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class ModelOperationEncoder
        implements ObjectEncoder {
    public static final ModelOperationEncoder instance = new ModelOperationEncoder();

    // Builds the field descriptors with their tags; the results are not kept.
    static {
        // Inside out, 1 pairs with "isSuccessful", 2 with "modelName", and this outer call adds 3.
        FieldDescriptorHelper.buildIntFieldDescriptor(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("modelType"), "isSuccessful"),
                "modelName"));
    }

    @Override
    public final void encode(Object modelOperationEvent, Object objectEncoderContext) throws IOException {
        // A null argument passes this cast, while a value of any other type fails here with a
        // ClassCastException.
        ModelOperationEvent value = (ModelOperationEvent) modelOperationEvent;
        ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
        // Always fails with a NullPointerException.
        throw null;
    }

    /**
     * The constructor is private, so other classes reach this encoder only through the instance
     * field.
     */
    private ModelOperationEncoder() {}
}
