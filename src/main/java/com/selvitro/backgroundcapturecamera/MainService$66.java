/*
 * A failure listener that only clears MainService's mProcessing flag, without logging, so a failed
 * task does not leave the flag set.
 */
package com.selvitro.backgroundcapturecamera;

import com.google.android.gms.tasks.OnFailureListener;

public final class MainService$66 implements OnFailureListener{
        public final MainService mainService;

        public MainService$66(MainService mainService) {
            this.mainService = mainService;
        }

        @Override
        public void onFailure(Exception e) {
            mainService.mProcessing.set(false);
        }
    }
