/*
 * Polls the bound MainService once a second and passes its state to UpdateGUI. It sends
 * NotConneted when the fragment is unbound or mBoundService is null, and skips the update while
 * the fragment has no activity. It reposts itself on the fragment's handler until removeCallbacks
 * removes it.
 */
package com.selvitro.backgroundcapturecamera;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;

public class BabyMonitorFragmentUpdateTask implements Runnable {
    final BabyMonitorFragment frag;
    public BabyMonitorFragmentUpdateTask(BabyMonitorFragment aFrag){
        frag=aFrag;
    }
    @Override
    public void run() {

        if (frag.act == null) {
            frag.act = frag.getActivity();

        }
        if(frag.act!=null){

            MainServiceTimeStampDTO aState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);

            if (frag.mShouldUnbind.get()) {
                if(frag.mBoundService!=null){
                    aState = frag.mBoundService.getTimestamp();
                }
            }
            frag.UpdateGUI(aState);

        }


        //Loop
        frag.handler.postDelayed(this, 1000L);
    }
}
