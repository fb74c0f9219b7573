package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Options of one ML Kit model; MlKitInstanceFactory keys its download managers by them.
 */
interface ModelOptions {
    String getModelId();

    /** 0 sends the options' telemetry to the JSON transport (TransportTelemetryLogger). */
    int getModelType();
}
