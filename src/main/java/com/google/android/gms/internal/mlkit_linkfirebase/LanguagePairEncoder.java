/*
 * Singleton ObjectEncoder for TranslationEvent objects, reached through INSTANCE. When the class
 * is initialized, its static block passes the names sourceLanguage and targetLanguage, with the
 * numbers 1 and 2, through BabyMonitorHelper.buildField and
 * FieldDescriptorHelper.buildIntFieldDescriptor.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class LanguagePairEncoder implements ObjectEncoder {
    public static final LanguagePairEncoder INSTANCE = new LanguagePairEncoder();

    /**
     * Casts obj to TranslationEvent and encoderContext to ObjectEncoderContext; a mismatch throws
     * ClassCastException.
     */
    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object encoderContext) throws IOException {
        TranslationEvent translationEvent = (TranslationEvent) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) encoderContext;
        throw null;
    }

    private LanguagePairEncoder() {
    }

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("sourceLanguage"),
                "targetLanguage"));
    }
}
