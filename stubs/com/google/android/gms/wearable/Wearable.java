// Stands in for play-services-wearable's Wearable entry point: its clients work on the in-process WearNetwork.
package com.google.android.gms.wearable;

import android.content.Context;

public final class Wearable {
    private Wearable() {
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }
}
