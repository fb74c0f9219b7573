package com.selvitro.backgroundcapturecamera;

import android.view.View;

public final class TvWebRTCFragment$11 implements View.OnClickListener {
   public final TvWebRTCFragment fragment;

   public TvWebRTCFragment$11(TvWebRTCFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      // Only sends the command string. No local state or icon changes here.
      fragment.SendTextCommand("BabyCaptureImage");
   }
}
