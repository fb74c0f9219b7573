/*
 * One object that serves as three different callbacks, each reading the single captured value as a
 * different type. As a Play services success listener it casts the value to
 * DrivePreferencesFragment. As a task continuation it passes the value with the task to
 * SessionReportingCoordinator. As a bad-token toast listener it logs the value as a String.
 */
package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import android.util.Log;

import com.selvitro.backgroundcapturecamera.Settings.DrivePreferencesFragment;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;

import me.drakeet.support.toast.BadTokenListener;

public final /* synthetic */ class MainService$52$$ExternalSyntheticLambda0 implements OnSuccessListener, Continuation, BadTokenListener {
    /**
     * The value must have the type that the called interface method expects, or the cast there
     * throws ClassCastException.
     */
    public final /* synthetic */ Object captured;

    public /* synthetic */ MainService$52$$ExternalSyntheticLambda0(Object obj) {
        this.captured = obj;
    }

    public final void onSuccess(Object obj) {
        DrivePreferencesFragment drivePreferencesFragment = (DrivePreferencesFragment) this.captured;
        // getClass throws NullPointerException if the captured fragment is null; its result is not
        // used.
        drivePreferencesFragment.getClass();
    }

    public final Object then(Task task) {
        return SessionReportingCoordinator.$r8$lambda$QF1kRPr0KNFr9oZS58J5qfeKzRk((SessionReportingCoordinator) this.captured, task);
    }

    public final void onBadTokenCaught(Toast badToast) {
        Log.e("failed toast", (String) this.captured);
    }
}
