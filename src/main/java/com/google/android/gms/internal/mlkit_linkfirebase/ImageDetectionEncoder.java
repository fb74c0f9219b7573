/*
 * Supplies a shared encoder for ImageDetectionEvent values. Its static block chains six named tag
 * calls onto a "durationMs" builder and closes with tag 7, and encode casts its two arguments and
 * writes nothing.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class ImageDetectionEncoder
        implements ObjectEncoder {
    public static final ImageDetectionEncoder instance = new ImageDetectionEncoder();

    // Builds the field descriptors with their tags; the results are not kept.
    static {
        // Traced inside out, the tags are 1 "imageSource", 2 "imageFormat", 3 "imageByteSize", 4
        // "imageWidth", 5 "imageHeight", 6 "rotationDegrees", and 7 here with no name. Tags rise
        // by one per nesting level, ending at this outer call.
        FieldDescriptorHelper.buildIntFieldDescriptor(7,
                BabyMonitorHelper.buildField(6,
                BabyMonitorHelper.buildField(5,
                BabyMonitorHelper.buildField(4,
                BabyMonitorHelper.buildField(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("durationMs"), "imageSource"),
                "imageFormat"), "imageByteSize"), "imageWidth"), "imageHeight"), "rotationDegrees"));
    }

    @Override
    public final void encode(Object imageDetectionEvent, Object objectEncoderContext)
            throws IOException {
        ImageDetectionEvent value = (ImageDetectionEvent) imageDetectionEvent;
        ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
        // Always fails with a NullPointerException.
        throw null;
    }

    private ImageDetectionEncoder() {}
}
