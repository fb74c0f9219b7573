// Stand-in for Firebase Crashlytics (firebase-crashlytics; its real classes lack the members the app calls and need
// a Firebase app that Maven builds do not set up).
// Its one static member stands for the R8-named lambda the app calls: a report send ended, was it sent?
package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;

public class SessionReportingCoordinator {
    public static boolean $r8$lambda$QF1kRPr0KNFr9oZS58J5qfeKzRk(SessionReportingCoordinator coordinator, Task<?> task) {
        return task.isSuccessful();
    }
}
