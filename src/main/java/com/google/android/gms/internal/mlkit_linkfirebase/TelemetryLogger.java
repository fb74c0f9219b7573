package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Where ML Kit's telemetry events go (TransportTelemetryLogger sends them through datatransport).
 */
interface TelemetryLogger {
    void log(TelemetryEvent telemetryEvent);
}
