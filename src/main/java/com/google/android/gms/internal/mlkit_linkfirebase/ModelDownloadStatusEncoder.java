/*
 * Supplies a single encoder for ModelDownloadStatus values. The static block builds three tagged
 * descriptors from a "modelType" builder, and encode casts both arguments without writing any
 * fields.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class ModelDownloadStatusEncoder
        implements ObjectEncoder {
    /**
     * This is assigned before the static block runs, because static initializers follow textual
     * order; an exception in that block makes the class fail to initialize.
     */
    public static final ModelDownloadStatusEncoder instance = new ModelDownloadStatusEncoder();

    // Builds the field descriptors with their tags; the results are not kept.
    static {
        // In inside-out order, tag 1 takes "isDownloaded", tag 2 takes "modelName", and tag 3 goes
        // on this outer call.
        FieldDescriptorHelper.buildIntFieldDescriptor(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("modelType"), "isDownloaded"),
                "modelName"));
    }

    @Override
    public final void encode(Object modelDownloadStatus, Object objectEncoderContext)
            throws IOException {
        ModelDownloadStatus value = (ModelDownloadStatus) modelDownloadStatus;
        ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
        // Always fails with a NullPointerException.
        throw null;
    }

    private ModelDownloadStatusEncoder() {}
}
