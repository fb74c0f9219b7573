// Stand-in for a class of Firebase Remote Config's Kotlin extensions (firebase-config): its one static member stands
// for the R8-named lambda the app calls, which passes a config update on to the flow of updates.
package com.google.firebase.remoteconfig.ktx;

import com.google.firebase.remoteconfig.ConfigUpdate;

import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.channels.ProducerScope;

public final class RemoteConfigKt$configUpdates$1$registration$1 {
    private RemoteConfigKt$configUpdates$1$registration$1() {
    }

    public static void $r8$lambda$g6SCZS_w6nAwq4BQeGE1ooMx8VE(ProducerScope<? super ConfigUpdate> scope, ConfigUpdate update) {
        ChannelsKt.trySendBlocking(scope, update);
    }
}
