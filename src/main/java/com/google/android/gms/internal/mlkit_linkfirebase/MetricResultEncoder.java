/*
 * Singleton ObjectEncoder for MetricEvent objects, reached through INSTANCE. Its static
 * initializer, run once at class load, passes the names metric and result, numbered 1 and 2,
 * through BabyMonitorHelper.buildField and FieldDescriptorHelper.buildIntFieldDescriptor.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class MetricResultEncoder implements ObjectEncoder {
    public static final MetricResultEncoder INSTANCE = new MetricResultEncoder();

    /**
     * The arguments must be a MetricEvent and an ObjectEncoderContext; otherwise the casts throw
     * ClassCastException.
     */
    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object encoderContext) throws IOException {
        MetricEvent metricEvent = (MetricEvent) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) encoderContext;
        throw null;
    }

    private MetricResultEncoder() {
    }

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("metric"), "result"));
    }
}
