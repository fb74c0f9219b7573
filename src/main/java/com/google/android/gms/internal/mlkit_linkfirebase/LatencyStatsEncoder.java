/*
 * Supplies one encoder for LatencyStats values. Class setup builds descriptors tagged 1 to 6 from
 * a "maxMs" builder, and encode casts its inputs but sends nothing to the context.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class LatencyStatsEncoder
        implements ObjectEncoder {
    public static final LatencyStatsEncoder instance = new LatencyStatsEncoder();

    // Builds the field descriptors with their tags; the results are not kept.
    static {
        // The innermost call runs first: 1 "minMs", 2 "avgMs", 3 "firstQuartileMs", 4 "medianMs",
        // 5 "thirdQuartileMs", then 6 on this call, which takes no name.
        FieldDescriptorHelper.buildIntFieldDescriptor(6,
                BabyMonitorHelper.buildField(5,
                BabyMonitorHelper.buildField(4,
                BabyMonitorHelper.buildField(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("maxMs"), "minMs"), "avgMs"),
                "firstQuartileMs"), "medianMs"), "thirdQuartileMs"));
    }

    @Override
    public final void encode(Object latencyStats, Object objectEncoderContext)
            throws IOException {
        // A null argument casts without error; only an object that is not a LatencyStats throws a
        // ClassCastException at this line.
        LatencyStats value = (LatencyStats) latencyStats;
        ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
        // Always fails with a NullPointerException.
        throw null;
    }

    private LatencyStatsEncoder() {}
}
