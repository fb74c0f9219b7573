package com.selvitro.backgroundcapturecamera;

import android.util.Log;
import android.view.View;

public final class TvWebRTCFragment$13 implements View.OnClickListener {
   public final TvWebRTCFragment fragment;

   public TvWebRTCFragment$13(TvWebRTCFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      TvWebRTCFragment fragment = this.fragment;
      // Without a data channel the toggle does nothing, and isRecording and the icon stay
      // unchanged.
      if(fragment.localDataChannel != null) {
         if(!fragment.isRecording) {
            fragment.isRecording = true;
            // The same command starts and stops recording. Only isRecording and the icon tell the
            // two states apart.
            fragment.SendTextCommand("BabyRecordLocal");
            fragment.btnRecordingBaby.setImageResource(R.drawable.ic_baseline_stop_circle_24);
            return;
         }

         fragment.isRecording = false;
         fragment.SendTextCommand("BabyRecordLocal");
         fragment.btnRecordingBaby.setImageResource(R.drawable.ic_baseline_fiber_manual_record_24);
         return;
      }

      Log.e("BccTAG", "mBoundService == null");
   }
}
