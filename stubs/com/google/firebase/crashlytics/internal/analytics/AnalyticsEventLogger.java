// Stand-in for Firebase Crashlytics (firebase-crashlytics; its real classes lack the members the app calls and need
// a Firebase app that Maven builds do not set up).
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventLogger {
    void logEvent(String name, Bundle params);
}
