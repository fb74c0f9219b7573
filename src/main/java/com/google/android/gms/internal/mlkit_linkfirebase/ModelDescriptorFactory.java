package com.google.android.gms.internal.mlkit_linkfirebase;

import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

/**
 * Describes a remote model for a TelemetryEvent (ModelDownloadLogTask).
 */
final class ModelDescriptorFactory {
    private ModelDescriptorFactory() {
    }

    /**
     * The remote model's backend name with the hash of the downloaded file; the instance-id
     * provider adds nothing to the description.
     */
    static ModelDescriptor2 create(RemoteModel remoteModel, SharedPrefManager instanceIdProvider, ModelDescriptor2 downloaded) {
        return new ModelDescriptor2(remoteModel.getModelNameForBackend(), downloaded.getModelHash());
    }
}
