package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;

// implementation extracted from lambda
public final class TvWebRTCFragment$16$CancelToastRunnable implements Runnable {
   public final Toast toast;

   public TvWebRTCFragment$16$CancelToastRunnable(Toast toast) {
      this.toast = toast;
   }

   /**
    * Runs 1000 ms after show, which ends the toast before LENGTH_SHORT would.
    */
   @Override
	public final void run() {
      this.toast.cancel();
   }
}
