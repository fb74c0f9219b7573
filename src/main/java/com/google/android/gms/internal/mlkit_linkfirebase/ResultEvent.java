package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Value that ResultOkEncoder encodes; the encoder reads none of its members.
 */
final class ResultEvent {
}
