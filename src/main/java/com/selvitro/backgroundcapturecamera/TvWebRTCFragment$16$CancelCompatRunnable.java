package com.selvitro.backgroundcapturecamera;

import me.drakeet.support.toast.ToastCompat;

// implementation extracted from lambda
public final class TvWebRTCFragment$16$CancelCompatRunnable implements Runnable {
   public final ToastCompat toastCompat;

   public TvWebRTCFragment$16$CancelCompatRunnable(ToastCompat toastCompat) {
      this.toastCompat = toastCompat;
   }

   /**
    * Posted 1000 ms after show, so the compat toast never stays longer than one second.
    */
   @Override
	public final void run() {
      this.toastCompat.cancel();
   }
}
