package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Value that zzcf encodes; the encoder reads none of its members.
 */
final class zzbj {
}
