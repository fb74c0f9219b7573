package com.selvitro.backgroundcapturecamera;

import org.webrtc.DataChannel;

public final class TvWebRTCFragment$17$1 implements DataChannel.Observer {

    public final TvWebRTCFragment$17 owner;
    public final DataChannel dataChannel;

    public TvWebRTCFragment$17$1(TvWebRTCFragment$17 owner, DataChannel dataChannel) {
        this.owner = owner;
        this.dataChannel = dataChannel;
    }

    @Override
    public final void onBufferedAmountChange(long l) {

    }


    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        // Messages on channels opened by the remote peer are handed on as raw bytes. The binary
        // flag is not checked.
        TvWebRTCFragment.decodeDetectionImage(owner.fragment,buffer.data);

    }

    @Override
    public final void onStateChange() {
        this.dataChannel.state().toString();
    }

}
