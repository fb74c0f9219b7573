package com.google.android.gms.internal.mlkit_linkfirebase;

import android.content.Context;

/**
 * Model information for one set of model options; MlKitInstanceFactory makes one per key.
 */
final class ModelInfoProvider {
    final Context context;
    final ModelOptions options;

    ModelInfoProvider(Context context, ModelOptions options) {
        this.context = context;
        this.options = options;
    }
}
