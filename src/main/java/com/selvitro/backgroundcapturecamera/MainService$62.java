/*
 * A failure listener for face contour detection. It logs the error, clears the mProcessing flag,
 * and if the message contains "Waiting" shows a short toast asking for Play services so the ML
 * module can download.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class MainService$62 implements OnFailureListener{
        public final MainService mainService;

        public MainService$62(MainService mainService) {
            this.mainService = mainService;
        }

        @Override
        public void onFailure(Exception e) {
            Log.d("BccTAG", "runFaceContourDetection::onFaiure::" + e);
            MainService m = mainService;
            m.mProcessing.set(false);
            if (e.toString().contains("Waiting")) {
                m.ToastMeShort("Downloading ML module - make sure google play services is availble");
            }

        }
    }
