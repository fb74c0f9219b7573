// Stands in for an R8-generated API outline (no published artifact has it), named after a Guava class: the app's
// notification channel shows no badge.
package com.google.common.io;

import android.app.NotificationChannel;

public final class MoreFiles$2$$ExternalSyntheticApiModelOutline1 {
    private MoreFiles$2$$ExternalSyntheticApiModelOutline1() {
    }

    public static void m(NotificationChannel channel) {
        channel.setShowBadge(false);
    }
}
