package com.selvitro.backgroundcapturecamera;

import org.webrtc.DataChannel;

public final class TvWebRTCFragment$19$1 implements DataChannel.Observer {
    public final TvWebRTCFragment$19 owner;
    public final DataChannel dataChannel;

    public TvWebRTCFragment$19$1(TvWebRTCFragment$19 owner, DataChannel dataChannel) {
        this.owner = owner;
        this.dataChannel = dataChannel;
    }

    @Override
    public final void onBufferedAmountChange(long l) {

    }

    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        // Serves channels opened by the second peer. Raw bytes go to the same handler as the first
        // peer's, so the source is not distinguished.
        TvWebRTCFragment.decodeDetectionImage(owner.fragment,buffer.data);
    }

    @Override
    public final void onStateChange() {
        this.dataChannel.state().toString();
    }
}
