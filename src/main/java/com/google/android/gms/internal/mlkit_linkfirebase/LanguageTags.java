package com.google.android.gms.internal.mlkit_linkfirebase;

import java.util.List;

/**
 * The device's language tags, computed once and cached in ModelDownloadManager.cachedLanguageTags.
 */
final class LanguageTags {
    final List<String> tags;

    LanguageTags(List<String> tags) {
        this.tags = tags;
    }
}
