// Stands in for an R8-generated API outline (no published artifact has it), named after a Guava class: the app's
// notification channel blinks no light.
package com.google.common.io;

import android.app.NotificationChannel;

public final class MoreFiles$2$$ExternalSyntheticApiModelOutline0 {
    private MoreFiles$2$$ExternalSyntheticApiModelOutline0() {
    }

    public static void m(NotificationChannel channel) {
        channel.enableLights(false);
    }
}
