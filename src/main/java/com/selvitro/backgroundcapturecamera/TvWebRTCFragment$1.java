package com.selvitro.backgroundcapturecamera;

import android.view.View;

public final class TvWebRTCFragment$1 implements View.OnClickListener {
   public final TvWebRTCFragment fragment;

   public TvWebRTCFragment$1(TvWebRTCFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      TvWebRTCFragment fragment = this.fragment;
      // The toast is queued before hangup starts tearing the call down.
      fragment.toastMeVeryShort("Disconnecting...");
      fragment.hangup();
   }
}
