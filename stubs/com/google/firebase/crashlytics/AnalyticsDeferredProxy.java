// Stand-in for Firebase Crashlytics (firebase-crashlytics; its real classes lack the members the app calls and need
// a Firebase app that Maven builds do not set up).
// Holds the breadcrumb handlers registered with it and hands each one a line for every analytics event logged.
// The two static members stand for the R8-named lambdas the app calls.
package com.google.firebase.crashlytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsDeferredProxy {
    private final List<BreadcrumbHandler> breadcrumbHandlers = new CopyOnWriteArrayList<>();

    public static void $r8$lambda$Xg2Kwpim1JVk7PGmD_W0PC8IiHo(AnalyticsDeferredProxy proxy, String name, Bundle params) {
        String line = params == null ? name : name + " " + params;
        for (BreadcrumbHandler handler : proxy.breadcrumbHandlers) {
            handler.handleBreadcrumb(line);
        }
    }

    public static void $r8$lambda$jxPNZIoMD5TUXCrnSLExogZZxg0(AnalyticsDeferredProxy proxy, BreadcrumbHandler handler) {
        proxy.breadcrumbHandlers.add(handler);
    }
}
