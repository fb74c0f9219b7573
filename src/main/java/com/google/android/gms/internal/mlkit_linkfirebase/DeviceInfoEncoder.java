/*
 * Provides one encoder for DeviceInfo values. Its static setup chains nine named tag calls onto a
 * "sdkVersion" builder and finishes with tag 10, while encode casts its inputs and writes no
 * fields.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class DeviceInfoEncoder implements ObjectEncoder {
    public static final DeviceInfoEncoder instance = new DeviceInfoEncoder();

    // Builds the field descriptors with their tags; the results are not kept.
    static {
        // Evaluation goes inside out: tag 1 pairs with "osBuild", 2 with "brand", 3 with "device"
        // and so on up to 9 with "socMetaBuildId", and this outer call then gets 10 with no name.
        // If any call throws, class initialization fails with an ExceptionInInitializerError and
        // the instance cannot be used.
        FieldDescriptorHelper.buildIntFieldDescriptor(10,
                BabyMonitorHelper.buildField(9,
                BabyMonitorHelper.buildField(8,
                BabyMonitorHelper.buildField(7,
                BabyMonitorHelper.buildField(6,
                BabyMonitorHelper.buildField(5,
                BabyMonitorHelper.buildField(4,
                BabyMonitorHelper.buildField(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("sdkVersion"), "osBuild"),
                "brand"), "device"), "hardware"), "manufacturer"), "model"), "product"), "soc"), "socMetaBuildId"));
    }

    @Override
    public final void encode(Object deviceInfo, Object objectEncoderContext)
            throws IOException {
        DeviceInfo value = (DeviceInfo) deviceInfo;
        ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
        // Always fails with a NullPointerException.
        throw null;
    }

    private DeviceInfoEncoder() {}
}
