package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Names a model and the hash of its file, for a TelemetryEvent.
 */
final class ModelDescriptor2 {
    final String modelName;
    final String modelHash;

    ModelDescriptor2(String modelName, String modelHash) {
        this.modelName = modelName;
        this.modelHash = modelHash;
    }

    String getModelHash() {
        return modelHash;
    }
}
