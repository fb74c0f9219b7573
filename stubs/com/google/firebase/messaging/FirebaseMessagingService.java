// Stands in for firebase-messaging's FirebaseMessagingService: the app's service the messages of its topics are
// delivered to. Here FirebaseMessaging starts it with action MESSAGING_EVENT and the message's data as extras, and
// each such start hands one RemoteMessage to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
