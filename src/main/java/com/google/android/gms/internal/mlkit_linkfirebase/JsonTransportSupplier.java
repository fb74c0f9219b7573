package com.google.android.gms.internal.mlkit_linkfirebase;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;
import com.google.firebase.inject.Provider;

/**
 * Makes TransportTelemetryLogger's transport in "json" encoding.
 */
final class JsonTransportSupplier implements Provider<Transport<byte[]>> {
    private final TransportFactory factory;

    JsonTransportSupplier(TransportFactory factory) {
        this.factory = factory;
    }

    @Override
    public Transport<byte[]> get() {
        return factory.getTransport(DefaultTransportSupplier.LOG_SOURCE, byte[].class, Encoding.of("json"), ByteArrayTransformer.INSTANCE);
    }
}
