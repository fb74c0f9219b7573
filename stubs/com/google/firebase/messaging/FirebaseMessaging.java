// Stands in for firebase-messaging's FirebaseMessaging, which needs Google's FCM servers: topic subscriptions are
// kept in this process, and a message sent to "/topics/<name>" that this process subscribed to is delivered to the
// app's service declared for action com.google.firebase.MESSAGING_EVENT (started with the message as extras), as
// FCM delivers it on a device. A message to a topic nobody here subscribed to goes nowhere.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FirebaseMessaging {
    private static final String TOPICS = "/topics/";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> subscribed = new HashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (subscribed) {
            subscribed.add(topic);
        }
        return Tasks.forResult(null);
    }

    public void send(RemoteMessage message) {
        String to = message.getTo();
        if (to == null || !to.startsWith(TOPICS)) {
            throw new IllegalArgumentException("Missing 'to'");
        }
        synchronized (subscribed) {
            if (!subscribed.contains(to.substring(TOPICS.length()))) {
                return;
            }
        }
        Context context = ActivityThread.currentApplication();
        Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryIntentServices(event, 0);
        if (receivers.isEmpty()) {
            return;
        }
        event.setClassName(context, receivers.get(0).serviceInfo.name);
        event.putExtra(RemoteMessage.EXTRA_FROM, to);
        for (Map.Entry<String, String> value : message.getData().entrySet()) {
            event.putExtra(value.getKey(), value.getValue());
        }
        context.startService(event);
    }
}
