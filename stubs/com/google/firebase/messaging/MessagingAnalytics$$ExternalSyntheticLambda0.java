// Stands in for an R8-generated lambda class (no published artifact has it): R8 merged the app's failure
// listener of the Drive folder lookup after sign-in into a class named after a Firebase one. The int names the caller;
// the failure is logged.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class MessagingAnalytics$$ExternalSyntheticLambda0 implements OnFailureListener {
    private final int branch;

    public MessagingAnalytics$$ExternalSyntheticLambda0(int branch) {
        this.branch = branch;
    }

    @Override
    public void onFailure(Exception e) {
        Log.e("BccTAG", "Drive folder lookup after sign-in (" + branch + ") failed: " + e);
    }
}
