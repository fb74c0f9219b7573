package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * The device's language tags, computed once and cached in ModelDownloadManager.cachedLanguageTags.
 */
final class LanguageTags {
}
