/*
 * Posted from onAddStream to the UI thread. Builds the remote ProxyVideoSink with a mode chosen
 * from the client's flags, attaches the stored remote video track to it, enables the track, and
 * finally points the sink at the remote renderer.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.util.Log;

public final class WebRTCClient$4 implements Runnable {
    public final WebRTCClient client;

    public WebRTCClient$4(WebRTCClient webRTCClient) {
        this.client = webRTCClient;
    }

    @Override
    public final void run() {
        WebRTCClient webRTCClient = this.client;
        try {
            // Frames go to motion analysis (first flag true) only when motion runs on the remote
            // side and not on this phone, in direct-stream mode, outside snapshot mode. For
            // example, phone false, remote true, direct true and snap false give
            // ProxyVideoSink(true,false,true); any other mix only relays frames.
            if (!webRTCClient.isMotionWebRTCPhone && webRTCClient.isMotionWebRTCRemote && webRTCClient.IsDirectStream && !webRTCClient.IsWebRTCSnap) {
                webRTCClient.remoteVideoSink = webRTCClient.new ProxyVideoSink(true,false,true);
            } else {
                webRTCClient.remoteVideoSink = webRTCClient.new ProxyVideoSink(false,false,true);
            }
            if (webRTCClient.remoteVideoView != null) {
                webRTCClient.remotevideoTrack.addSink(webRTCClient.remoteVideoSink);
                webRTCClient.remotevideoTrack.setEnabled(true);
                WebRTCClient.ProxyVideoSink remoteVideoSink = webRTCClient.remoteVideoSink;
                // The target is written under the sink's monitor, which its synchronized onFrame
                // also holds. Frames that arrive between addSink and this assignment see a null
                // target and are dropped.
                synchronized (remoteVideoSink) {
                    remoteVideoSink.target = webRTCClient.remoteVideoView;
                }
            } else {
                Log.e("BccTAG", "Remote Video View is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BccTAG", " ::" + e.toString());
        }
    }
}
