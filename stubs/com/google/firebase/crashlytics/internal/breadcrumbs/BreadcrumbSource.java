// Stand-in for Firebase Crashlytics (firebase-crashlytics; its real classes lack the members the app calls and need
// a Firebase app that Maven builds do not set up).
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbSource {
    void registerBreadcrumbHandler(BreadcrumbHandler handler);
}
