/*
 * Singleton ObjectEncoder for MetricResultsEvent objects, reached through INSTANCE. At class
 * initialization, its static block passes the names numSamples, errorCode and metricResults, with
 * the numbers 1, 2 and 3, through nested BabyMonitorHelper.buildField and
 * FieldDescriptorHelper.buildIntFieldDescriptor calls.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class NumSamplesMetricEncoder implements ObjectEncoder {
    public static final NumSamplesMetricEncoder INSTANCE = new NumSamplesMetricEncoder();

    /**
     * Casts obj to MetricResultsEvent and encoderContext to ObjectEncoderContext; a wrong type
     * throws ClassCastException.
     */
    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object encoderContext) throws IOException {
        MetricResultsEvent metricResultsEvent = (MetricResultsEvent) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) encoderContext;
        throw null;
    }

    private NumSamplesMetricEncoder() {
    }

    static {
        FieldDescriptorHelper.buildIntFieldDescriptor(3,
                BabyMonitorHelper.buildField(2,
                BabyMonitorHelper.buildField(1, FieldDescriptor.builder("numSamples"), "errorCode"),
                "metricResults"));
    }
}
