// Stands in for firebase-messaging's RemoteMessage: a data message, its destination ("/topics/<name>") and, once
// delivered, the topic it came from.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    static final String EXTRA_TO = "google.to";
    static final String EXTRA_FROM = "from";

    private final String to;
    private final String from;
    private final Map<String, String> data;

    RemoteMessage(String to, String from, Map<String, String> data) {
        this.to = to;
        this.from = from;
        this.data = Collections.unmodifiableMap(data);
    }

    /** The message as delivered: the data keys are the extras besides the sender. */
    RemoteMessage(Bundle extras) {
        Map<String, String> values = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals(EXTRA_FROM)) {
                values.put(key, extras.getString(key));
            }
        }
        this.to = null;
        this.from = extras.getString(EXTRA_FROM);
        this.data = Collections.unmodifiableMap(values);
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static final class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, null, new HashMap<>(data));
        }
    }
}
