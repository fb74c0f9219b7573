package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class zzdx implements ObjectEncoder {
    /**
     * The single shared instance; the private constructor keeps other classes from creating more.
     */
    public static final zzdx zza = new zzdx();

    private zzdx() {
    }

    // Builds the field descriptors for the constraint flags; the results are not kept.
    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(4,
                BabyMonitorHelper.buildField(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("isChargingRequired"),
                "isWifiRequired"), "isDeviceIdleRequired"), "canDownloadInBackground"));
    }

    @Override
    public final void encode(Object obj, Object contextObj) throws IOException {
        // Any non-null argument that is not a zzhm fails here with ClassCastException before the
        // context is cast.
        zzhm model = (zzhm) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) contextObj;
        throw null;
    }
}
