package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Value that zzbp encodes; the encoder reads none of its members.
 */
final class zzau {
}
