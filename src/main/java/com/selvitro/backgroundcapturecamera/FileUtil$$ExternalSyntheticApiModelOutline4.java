/*
 * Builds a notification channel with a fixed id and name at the caller's importance, and looks up
 * a different channel by its fixed id through a NotificationManager.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final /* synthetic */ class FileUtil$$ExternalSyntheticApiModelOutline4 {
    public static /* synthetic */ NotificationChannel m(int i) {
        return new NotificationChannel("bcc_foreground_channel_id", "BCC Import Util", i);
    }

    public static /* synthetic */ NotificationChannel m(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }
}
