/*
 * Holds one shared ObjectEncoder for zzhs values; class loading builds it and runs five nested
 * helper calls numbered 1 to 5 over the names inferenceCommonLogEvent, options,
 * detectedBarcodeFormats, detectedBarcodeValueTypes and imageInfo.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzed implements ObjectEncoder {
    public static final zzed zza = new zzed();

    static {
        // Four buildField calls nest inside the outer helper; Java runs the one with 1 first, and
        // each result becomes the second argument of the call holding the next number.
        FieldDescriptorHelper.buildIntFieldDescriptor(5,
                BabyMonitorHelper.buildField(4,
                BabyMonitorHelper.buildField(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("inferenceCommonLogEvent"),
                "options"), "detectedBarcodeFormats"), "detectedBarcodeValueTypes"), "imageInfo"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        zzhs inferenceEvent = (zzhs) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzed() {}
}
