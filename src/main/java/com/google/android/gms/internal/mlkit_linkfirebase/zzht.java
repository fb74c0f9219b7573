package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Value that zzee encodes; the encoder reads none of its members.
 */
final class zzht {
}
