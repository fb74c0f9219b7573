package com.google.android.gms.internal.mlkit_linkfirebase;

import android.content.Context;

import com.google.mlkit.common.sdkinternal.SharedPrefManager;

/**
 * The download manager of one model, built by MlKitInstanceFactory.
 */
final class ModelDownloadManager {
    /** Shared by all managers. */
    static LanguageTags cachedLanguageTags;

    final Context context;
    final SharedPrefManager sharedPrefManager;
    final ModelInfoProvider modelInfoProvider;
    final String modelId;

    ModelDownloadManager(Context context, SharedPrefManager sharedPrefManager, ModelInfoProvider modelInfoProvider, String modelId) {
        this.context = context;
        this.sharedPrefManager = sharedPrefManager;
        this.modelInfoProvider = modelInfoProvider;
        this.modelId = modelId;
    }
}
