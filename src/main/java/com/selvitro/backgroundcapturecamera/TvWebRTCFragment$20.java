package com.selvitro.backgroundcapturecamera;

import org.webrtc.DataChannel;

/**
 * Observer for localDataChannel2. Incoming messages become a very short toast through
 * bufferToString, and buffered-amount changes are ignored.
 */
public final class TvWebRTCFragment$20 implements DataChannel.Observer {
    public final /* synthetic */ TvWebRTCFragment fragment;

    public TvWebRTCFragment$20(TvWebRTCFragment tvWebRTCFragment) {
        this.fragment = tvWebRTCFragment;
    }

    @Override // org.webrtc.DataChannel.Observer
    public void onBufferedAmountChange(long j) {
    }

    @Override // org.webrtc.DataChannel.Observer
    public void onMessage(DataChannel.Buffer buffer) {
        this.fragment.toastMeVeryShort(TvWebRTCFragment.bufferToString(this.fragment, buffer));
    }

    @Override // org.webrtc.DataChannel.Observer
    public void onStateChange() {
        // The state is read but the result is discarded.
        this.fragment.localDataChannel2.state().toString();
    }
}
