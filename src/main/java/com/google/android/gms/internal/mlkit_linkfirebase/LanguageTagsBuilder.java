package com.google.android.gms.internal.mlkit_linkfirebase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects language tags in the order they are added (ModelDownloadLogTask).
 */
final class LanguageTagsBuilder {
    private final List<String> tags = new ArrayList<>();

    void addLanguageTag(String tag) {
        tags.add(tag);
    }

    LanguageTags build() {
        return new LanguageTags(Collections.unmodifiableList(new ArrayList<>(tags)));
    }
}
