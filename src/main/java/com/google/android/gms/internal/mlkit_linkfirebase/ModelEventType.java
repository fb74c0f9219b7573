package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * The kind of a TelemetryEvent.
 */
enum ModelEventType {
    MODEL_DOWNLOAD
}
