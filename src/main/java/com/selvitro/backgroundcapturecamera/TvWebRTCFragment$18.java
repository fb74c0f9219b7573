package com.selvitro.backgroundcapturecamera;

import org.webrtc.DataChannel;

public final class TvWebRTCFragment$18 implements DataChannel.Observer {
   public final TvWebRTCFragment fragment;

   public TvWebRTCFragment$18(TvWebRTCFragment fragment) {
      this.fragment = fragment;
   }

   @Override
	public final void onBufferedAmountChange(long amount) {
   }

   @Override
	public final void onMessage(DataChannel.Buffer buffer) {
      TvWebRTCFragment fragment = this.fragment;
      // This observer only turns each message on the local channel into a toast.
      fragment.toastMeVeryShort(TvWebRTCFragment.bufferToString(fragment, buffer));
   }

   @Override
	public final void onStateChange() {
      fragment.localDataChannel.state().toString();
   }
}
