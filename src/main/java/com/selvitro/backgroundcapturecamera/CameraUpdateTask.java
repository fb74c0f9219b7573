/*
 * Polls the bound MainService once per second for CameraFragment: each run reads the service's
 * timestamp object, or a NotConneted placeholder when no binding or service is present, hands it
 * to updateGui, then reposts itself on the fragment's handler. The loop ends only when the
 * fragment removes it from that handler.
 */
package com.selvitro.backgroundcapturecamera;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;

public final class CameraUpdateTask implements Runnable {
    private final CameraFragment owner;

    public CameraUpdateTask(CameraFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        MainServiceTimeStampDTO mainServiceTimeStampDTO;
        if (this.owner.act == null) {
            this.owner.act = this.owner.getActivity();
        }

        if (this.owner.act != null) {
            CameraFragment fragment = this.owner;
            mainServiceTimeStampDTO = new MainServiceTimeStampDTO("",
                    MainServiceTimeStampEnum.MainServiceState.NotConneted);
            if (this.owner.mShouldUnbind.get() && this.owner.mBoundService != null) {
                mainServiceTimeStampDTO = this.owner.mBoundService.getTimestamp();
            }

            fragment.updateGui(mainServiceTimeStampDTO);
        }

        this.owner.handler.postDelayed(this, 1000L);
    }
}
