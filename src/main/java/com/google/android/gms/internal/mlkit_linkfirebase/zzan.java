package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Holds the fallback encoder zzam uses for types with no registered encoder.
 */
final class zzan {
    static final zzam zzb = zzam.zza;
}
