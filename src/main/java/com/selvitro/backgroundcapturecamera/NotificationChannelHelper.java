/*
 * Builds a notification channel with the given id and name at low importance, so its notifications
 * make no sound.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationChannelHelper {
    public static NotificationChannel create(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
    }
}
