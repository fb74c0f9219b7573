// Stand-in for play-services-appset's internal app set id cache (zzl): the served class keeps its context field
// private, which the tree's zzj reads. It holds the context, reads the stored id's expiry time and clears an expired id.
package com.google.android.gms.internal.appset;

import android.content.Context;
import android.content.SharedPreferences;

final class zzl {
    private static final String PREFS = "app_set_id_storage";
    private static final String KEY_ID = "app_set_id";
    private static final String KEY_EXPIRY = "app_set_id_expiration_time";

    final Context zzb;

    zzl(Context context) {
        this.zzb = context;
    }

    // Expiry time of the stored id in milliseconds, -1 when none is stored.
    long zza() {
        return prefs(zzb).getLong(KEY_EXPIRY, -1L);
    }

    static void zze(Context context) {
        prefs(context).edit().remove(KEY_ID).remove(KEY_EXPIRY).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
