package com.selvitro.backgroundcapturecamera;

import org.webrtc.DataChannel;

/**
 * Observer for localDataChannel2. Incoming messages become a very short toast through
 * bufferToString, and buffered-amount changes are ignored.
 */
public final class TvWebRTCFragment$20 implements DataChannel.Observer {
    public final /* synthetic */ TvWebRTCFragment this$0;

    public TvWebRTCFragment$20(TvWebRTCFragment tvWebRTCFragment) {
        this.this$0 = tvWebRTCFragment;
    }

    @Override // org.webrtc.DataChannel.Observer
    public void onBufferedAmountChange(long j) {
    }

    @Override // org.webrtc.DataChannel.Observer
    public void onMessage(DataChannel.Buffer buffer) {
        this.this$0.toastMeVeryShort(TvWebRTCFragment.bufferToString(this.this$0, buffer));
    }

    @Override // org.webrtc.DataChannel.Observer
    public void onStateChange() {
        // The state is read but the result is discarded.
        this.this$0.localDataChannel2.state().toString();
    }
}
