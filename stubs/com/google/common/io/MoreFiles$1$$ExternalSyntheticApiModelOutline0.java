// Stands in for an R8-generated API outline (no published artifact has it), named after a Guava class: the app's
// lookup of its import/backup notification channel, null until that channel is made.
package com.google.common.io;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class MoreFiles$1$$ExternalSyntheticApiModelOutline0 {
    private MoreFiles$1$$ExternalSyntheticApiModelOutline0() {
    }

    public static NotificationChannel m(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("bcc_foreground_channel_id");
    }
}
