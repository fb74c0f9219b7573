/*
 * A failure listener that discards the exception, for tasks whose failure needs no handling.
 */
package com.selvitro.backgroundcapturecamera;

import com.google.android.gms.tasks.OnFailureListener;

public final class MainService$64 implements OnFailureListener{

        @Override
        public void onFailure(Exception e) {
            // failure is ignored
        }
    }
