/*
 * Singleton ObjectEncoder for InferenceLogEvent objects, reached through INSTANCE. Its static
 * initializer runs once when the class loads and passes the names language and
 * inferenceCommonLogEvent, numbered 1 and 2, through BabyMonitorHelper.buildField and
 * FieldDescriptorHelper.buildIntFieldDescriptor.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class LanguageInferenceLogEncoder implements ObjectEncoder {
    public static final LanguageInferenceLogEncoder INSTANCE = new LanguageInferenceLogEncoder();

    /**
     * The arguments must be an InferenceLogEvent and an ObjectEncoderContext, or the casts throw
     * ClassCastException.
     */
    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object encoderContext) throws IOException {
        InferenceLogEvent inferenceLogEvent = (InferenceLogEvent) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) encoderContext;
        throw null;
    }

    private LanguageInferenceLogEncoder() {
    }

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("language"),
                "inferenceCommonLogEvent"));
    }
}
