/*
 * Observes data channels that the remote side opens on the fourth peer connection. Each incoming
 * message's raw buffer data is passed with the owning fragment to decodeDetectionImage.
 * Buffered-amount changes are ignored, and state changes are read with no effect.
 */
package com.selvitro.backgroundcapturecamera;

import org.webrtc.DataChannel;

public final class TvWebRTCFragment$23$1 implements DataChannel.Observer {
    public final /* synthetic */ TvWebRTCFragment$23 owner;
    /**
     * The channel this observer is registered on; onStateChange reads its state.
     */
    public final /* synthetic */ DataChannel dataChannel;

    public TvWebRTCFragment$23$1(TvWebRTCFragment$23 tvWebRTCFragment$23, DataChannel dataChannel) {
        this.owner = tvWebRTCFragment$23;
        this.dataChannel = dataChannel;
    }

    @Override // org.webrtc.DataChannel.Observer
    public void onBufferedAmountChange(long j) {
    }

    @Override // org.webrtc.DataChannel.Observer
    public void onMessage(DataChannel.Buffer buffer) {
        // The raw payload is passed to decodeDetectionImage unchanged.
        TvWebRTCFragment.decodeDetectionImage(this.owner.fragment, buffer.data);
    }

    @Override // org.webrtc.DataChannel.Observer
    public void onStateChange() {
        this.dataChannel.state().toString();
    }
}
