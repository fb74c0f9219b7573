/*
 * Holds a shared volatile zzh; class loading builds a zzg, and both methods are empty.
 */
package com.google.android.gms.internal.ads_identifier;

import android.annotation.TargetApi;

public final class zzi {
    public static volatile zzh zza;

    static {
        new zzg();
    }

    @TargetApi(28)
    public static void zza() {
    }

    public static void zzb(int i) {
    }
}
