package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import me.drakeet.support.toast.BadTokenListener;

// implementation extracted from lambda
public final class TvWebRTCFragment$16$BadTokenHandler implements BadTokenListener {
   public final TvWebRTCFragment$16 owner;

   /**
    * The toast text is accepted but never stored, so this handler cannot show it again.
    */
   public TvWebRTCFragment$16$BadTokenHandler(TvWebRTCFragment$16 owner, String text) {
      this.owner = owner;
   }

   @Override
   public final void onBadTokenCaught(Toast badToast) {
      // A bad window token is ignored
   }
}
