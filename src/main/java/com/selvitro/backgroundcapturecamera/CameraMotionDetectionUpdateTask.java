/*
 * Reads the service state through the fragment's fields and passes it to updateGUI, reporting
 * NotConneted when no live binding exists; the fragment posts and removes it on its handler.
 */
package com.selvitro.backgroundcapturecamera;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum.MainServiceState;

//Polls the bound service once a second and refreshes the fragment's UI
class CameraMotionDetectionUpdateTask implements Runnable {
    final CameraMotionDetectionFragment fragment;

    CameraMotionDetectionUpdateTask(CameraMotionDetectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.act == null) {
            fragment.act = fragment.getActivity();
        }
        if (fragment.act != null) {
            MainServiceTimeStampDTO res = new MainServiceTimeStampDTO("", MainServiceState.NotConneted);

            // Both the flag and the reference are checked, since a disconnect clears them.
            if (fragment.mShouldUnbind.get() && fragment.mBoundService != null)
                res = fragment.mBoundService.getTimestamp();

            fragment.updateGUI(res);
        }

        // Reposts itself unconditionally, so only removeCallbacks on the fragment's handler ends
        // the loop.
        fragment.handler.postDelayed(this, 1000);
    }
}
