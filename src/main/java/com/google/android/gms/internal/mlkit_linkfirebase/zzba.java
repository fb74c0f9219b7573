package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Value that zzbv encodes; the encoder reads none of its members.
 */
final class zzba {
}
