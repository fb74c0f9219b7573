/*
 * Factory behind a LazyInstanceMap that turns a ModelOptions key into a ModelDownloadManager.
 * create takes the application context and the SharedPrefManager component from the global
 * MlKitContext. It wraps the options in a ModelInfoProvider and passes the options' model id to
 * the manager. MlKitContext must be initialized before the first create call.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import android.content.Context;

import com.google.mlkit.common.sdkinternal.LazyInstanceMap;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

final class MlKitInstanceFactory extends LazyInstanceMap {
    private MlKitInstanceFactory() {
    }

    public MlKitInstanceFactory(int i) {
        this();
    }

    /**
     * The key must be a ModelOptions, or the cast throws ClassCastException. The same options
     * configure both the ModelInfoProvider and the manager's model id.
     */
    @Override
    public final Object create(Object obj) {
        ModelOptions modelOptions = (ModelOptions) obj;
        LanguageTags languageTags = ModelDownloadManager.cachedLanguageTags;
        MlKitContext instance = MlKitContext.getInstance();
        Context applicationContext = MlKitContext.getInstance().getApplicationContext();
        ModelInfoProvider modelInfoProvider = new ModelInfoProvider(applicationContext, modelOptions);
        String modelId = modelOptions.getModelId();
        Context applicationContext2 = instance.getApplicationContext();
        SharedPrefManager sharedPrefManager = (SharedPrefManager) instance.get(SharedPrefManager.class);
        return new ModelDownloadManager(applicationContext2, sharedPrefManager, modelInfoProvider, modelId);
    }
}
