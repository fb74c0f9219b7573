/*
 * A task that reads a zzl's expiry time and, once that time has passed, calls zzl.zze on the zzl's
 * zzb.
 */
package com.google.android.gms.internal.appset;

import com.google.android.gms.common.util.DefaultClock;

final class zzj implements Runnable {
    public final zzl zza;

    public zzj(zzl appSetIdCache) {
        this.zza = appSetIdCache;
    }

    @Override // java.lang.Runnable
    public final void run() {
        zzl appSetIdCache = this.zza;
        long expiryTime = appSetIdCache.zza();
        // An expiry of -1 never triggers; otherwise expiry 1000 with clock 1001 calls zze, while
        // clock 1000 does not.
        if (expiryTime != -1L && DefaultClock.getInstance().currentTimeMillis() > expiryTime) {
            zzl.zze(appSetIdCache.zzb);
        }
    }
}
