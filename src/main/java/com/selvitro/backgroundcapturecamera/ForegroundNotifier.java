/*
 * Promotes the service to the foreground with notification id 3840, declaring it a camera-type
 * foreground service.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.Notification;
import android.content.pm.ServiceInfo;

public final class ForegroundNotifier {
    public static void startForeground(MainService s, Notification notification) {
        s.startForeground(3840, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
    }
}
