package com.google.android.gms.internal.mlkit_linkfirebase;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

/**
 * The download manager of one model, built by MlKitInstanceFactory.
 */
final class ModelDownloadManager {
    /** Shared by all managers. */
    static LanguageTags cachedLanguageTags;

    final Context context;
    /** ML Kit's shared preferences, which keep the SDK instance id (ModelDownloadLogTask). */
    final SharedPrefManager instanceIdProvider;
    final ModelInfoProvider modelInfoProvider;
    final String modelId;

    // Read by ModelDownloadLogTask for its download event; nothing in the tree sets them.
    Task<String> versionTask;
    String libraryName;
    int modelType;
    int modelSource;
    Task<String> instanceIdTask;
    long downloadDuration;
    TelemetryLogger telemetryLogger;

    ModelDownloadManager(Context context, SharedPrefManager sharedPrefManager, ModelInfoProvider modelInfoProvider, String modelId) {
        this.context = context;
        this.instanceIdProvider = sharedPrefManager;
        this.modelInfoProvider = modelInfoProvider;
        this.modelId = modelId;
    }
}
