package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Value that LanguageErrorEncoder encodes; the encoder reads none of its members.
 */
final class LanguageErrorEvent {
}
