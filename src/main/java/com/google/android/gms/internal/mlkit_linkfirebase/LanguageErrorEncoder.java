/*
 * Singleton ObjectEncoder for LanguageErrorEvent objects, reached through INSTANCE. At class
 * initialization, its static block passes the names language and errorCode, with the numbers 1 and
 * 2, through BabyMonitorHelper.buildField and FieldDescriptorHelper.buildIntFieldDescriptor.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class LanguageErrorEncoder implements ObjectEncoder {
    public static final LanguageErrorEncoder INSTANCE = new LanguageErrorEncoder();

    /**
     * Requires a LanguageErrorEvent and an ObjectEncoderContext; other argument types fail the
     * casts with ClassCastException.
     */
    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object encoderContext) throws IOException {
        LanguageErrorEvent languageErrorEvent = (LanguageErrorEvent) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) encoderContext;
        throw null;
    }

    private LanguageErrorEncoder() {
    }

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("language"), "errorCode"));
    }
}
