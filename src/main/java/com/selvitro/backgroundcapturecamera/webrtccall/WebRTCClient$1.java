/*
 * Initializes the client's local and remote SurfaceViewRenderers against the shared EGL context of
 * rootEglBase, then sets setZOrderMediaOverlay(true) so each renderer is drawn above other
 * surfaces. A null view is skipped. Any failure is logged rather than thrown.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.util.Log;

public final class WebRTCClient$1 implements Runnable {
    public final WebRTCClient client;
    public WebRTCClient$1(WebRTCClient webRTCClient) {
        this.client = webRTCClient;
    }


    @Override
    public final void run() {
        WebRTCClient webRTCClient = this.client;
        try {
            if (webRTCClient.localVideoView != null) {
                // The null second argument means no renderer event callback is registered.
                webRTCClient.localVideoView.init(webRTCClient.rootEglBase.getEglBaseContext(), null);
                webRTCClient.localVideoView.setZOrderMediaOverlay(true);
            }
            if (webRTCClient.remoteVideoView != null) {
                webRTCClient.remoteVideoView.init(webRTCClient.rootEglBase.getEglBaseContext(), null);
                webRTCClient.remoteVideoView.setZOrderMediaOverlay(true);
            }
        } catch (Exception e) {
            Log.e("BccTAG", "Start::" + e.toString());
        }
    }
}
