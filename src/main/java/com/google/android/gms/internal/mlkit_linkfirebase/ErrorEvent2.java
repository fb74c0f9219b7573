package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Value that ErrorEncoder encodes; the encoder reads none of its members.
 */
final class ErrorEvent2 {
}
