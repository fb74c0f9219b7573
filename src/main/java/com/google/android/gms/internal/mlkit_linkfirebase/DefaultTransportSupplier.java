package com.google.android.gms.internal.mlkit_linkfirebase;

import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;
import com.google.firebase.inject.Provider;

/**
 * Makes TransportTelemetryLogger's transport in the destination's default encoding.
 */
final class DefaultTransportSupplier implements Provider<Transport<byte[]>> {
    /** The log source both telemetry transports send to. */
    static final String LOG_SOURCE = "FIREBASE_ML_SDK";

    private final TransportFactory factory;

    DefaultTransportSupplier(TransportFactory factory) {
        this.factory = factory;
    }

    @Override
    public Transport<byte[]> get() {
        return factory.getTransport(LOG_SOURCE, byte[].class, ByteArrayPassthroughTransformer.INSTANCE);
    }
}
