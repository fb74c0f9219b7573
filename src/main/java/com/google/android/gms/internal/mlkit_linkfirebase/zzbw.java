/*
 * Encodes zzaz models through the single instance zza. Its static block chains four calls over the
 * descriptor names, and encode casts the untyped model and context it receives.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzbw implements ObjectEncoder {
    public static final zzbw zza = new zzbw();

    // Builds the tagged field descriptors of the encoded properties.
    static {
        // Evaluation goes from the inside out: "errorCode" builder, then 1 with "isColdCall", 2
        // with "imageInfo", 3 with "detectorOptions", and finally the call with 4.
        FieldDescriptorHelper.buildIntFieldDescriptor(4,
                BabyMonitorHelper.buildField(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("errorCode"), "isColdCall"),
                "imageInfo"), "detectorOptions"));
    }

    /**
     * Private; zza is the only instance ever made.
     */
    private zzbw() {
    }

    @Override
    public final void encode(Object model, Object field) throws IOException {
        // Any model that is not a zzaz raises ClassCastException here.
        zzaz event = (zzaz) model;
        ObjectEncoderContext context = (ObjectEncoderContext) field;
        throw null;
    }
}
