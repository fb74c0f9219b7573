/*
 * Sends telemetry events to the CCT destination through the data-transport runtime. The
 * constructor initializes TransportRuntime with the context, creates a factory, and wraps two
 * transports in Lazy so each is built on its first get: a JSON one and a default one. log
 * serializes the event using the options' model type and chooses a transport from that type.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import android.content.Context;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.cct.CCTDestination;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

public final class TransportTelemetryLogger implements TelemetryLogger {
    public final ModelOptions options;
    public Lazy jsonTransport;
    public final Lazy defaultTransport;

    public TransportTelemetryLogger(Context context, ModelOptions modelOptions) {
        this.options = modelOptions;
        CCTDestination cCTDestination = CCTDestination.INSTANCE;
        TransportRuntime.initialize(context);
        TransportFactory newFactory = TransportRuntime.getInstance().newFactory(cCTDestination);
        // jsonTransport stays null when the destination does not list the json encoding, and log
        // checks for that.
        if (cCTDestination.getSupportedEncodings().contains(Encoding.of("json"))) {
            this.jsonTransport = new Lazy<>(new JsonTransportSupplier(newFactory));
        }
        this.defaultTransport = new Lazy<>(new DefaultTransportSupplier(newFactory));
    }

    @Override
    public final void log(TelemetryEvent telemetryEvent) {
        ModelOptions modelOptions = this.options;
        // Model type 0 is sent only on the JSON transport. When that transport is null, the event
        // is dropped rather than sent on the default transport.
        if (modelOptions.getModelType() == 0) {
            Provider provider = this.jsonTransport;
            if (provider != null) {
                ((Transport) provider.get()).send(Event.ofTelemetry(telemetryEvent.toBytes(modelOptions.getModelType(), false)));
                return;
            }
            return;
        }
        ((Transport) this.defaultTransport.get()).send(Event.ofTelemetry(telemetryEvent.toBytes(modelOptions.getModelType(), false)));
    }
}
