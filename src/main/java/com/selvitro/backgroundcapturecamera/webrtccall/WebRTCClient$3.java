/*
 * Observer for the data channel this client creates itself in onTryToStart. Incoming messages are
 * passed to WebRTCClient.onDataChannelMessage, guarded by the client's IsLoading flag.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import org.webrtc.DataChannel;

public final class WebRTCClient$3 implements DataChannel.Observer {
    public final WebRTCClient client;
    public WebRTCClient$3(WebRTCClient webRTCClient) {
        this.client = webRTCClient;
    }

    @Override
    public void onBufferedAmountChange(long previousAmount) {

    }

    @Override
    public void onStateChange() {
        this.client.localDataChannel.state().toString();
    }

    @Override
    public void onMessage(final DataChannel.Buffer buffer) {
        // Messages arriving while the previous one is still handled are dropped
        if (this.client.IsLoading.compareAndSet(false, true)) {
            // The flag is released only after the parser returns. One message's bytes are
            // therefore fully copied before another can be handled.
            WebRTCClient.onDataChannelMessage(this.client, buffer.data);
            this.client.IsLoading.set(false);
        }
    }
}
