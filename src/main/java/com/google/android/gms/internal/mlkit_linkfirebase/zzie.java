package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Value that zzep encodes; the encoder reads none of its members.
 */
final class zzie {
}
