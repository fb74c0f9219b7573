/*
 * Starts the TV-side connection for up to four camera tiles when the view is clicked. It shows a
 * toast and clears the busy flag. It returns at once if initialization was already requested.
 * Otherwise it names each signalling room from the fragment's email and keeps the screen on. It
 * then runs view, video and ICE-server setup, inits each signalling client and builds one
 * PeerConnectionFactory per active tile. Last, it marks media as ready and calls onTryToStart for
 * each client that is the initiator. Tile 2 needs numberOfTiles > 1 and tiles 3 and 4 need > 2; an
 * exception anywhere in the try skips every later step.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient2;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient3;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient4;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;

public final class TvWebRTCFragment$2 implements View.OnClickListener {
    /**
     * Enclosing fragment; every flag, name, factory and view this handler reads or writes lives on
     * it.
     */
    public final /* synthetic */ TvWebRTCFragment fragment;

    public TvWebRTCFragment$2(TvWebRTCFragment tvWebRTCFragment) {
        this.fragment = tvWebRTCFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.fragment.toastMeVeryShort("Connecting...");
        // Runs before the guard below, so every click clears the busy flag, including repeat
        // clicks.
        this.fragment.IsBusyAtomic.set(false);
        // IsSupposetoBeInit is set just below, before any setup work, and this handler never
        // clears it. A second click therefore only toasts and resets the busy flag, and a run
        // whose try block failed is not retried here.
        if (this.fragment.IsSupposetoBeInit) {
            return;
        }
        this.fragment.IsSupposetoBeInit = true;
        // Example: email "a@b" gives rooms "a@bcamera4", "a@b2camera4", "a@b3camera4" and
        // "a@b4camera4". Here rooms 3 and 4 are named when numberOfTiles > 1, but they are only
        // initialized further down when numberOfTiles > 2.
        if (!this.fragment.email.equals("")) {
            SignallingClient.getInstance().roomName = this.fragment.email + "camera4";
            if (this.fragment.numberOfTiles > 1) {
                SignallingClient2.getInstance().roomName = this.fragment.email + "2camera4";
            }
            if (this.fragment.numberOfTiles > 1) {
                SignallingClient3.getInstance().roomName = this.fragment.email + "3camera4";
                SignallingClient4.getInstance().roomName = this.fragment.email + "4camera4";
            }
        } else {
            // With an empty email only the first room gets a name, taken from accountName. If
            // accountName is also empty, no room name is changed at all.
            TvWebRTCFragment tvWebRTCFragment = this.fragment;
            String str = tvWebRTCFragment.accountName;
            if (!str.equals("")) {
                SignallingClient.getInstance().roomName = str + "camera4";
            }
        }
        // Keeps the screen on while connecting.
        this.fragment.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Views, videos and ICE servers are set up before any signalling client is initialized.
        try {
            this.fragment.initViews();
            this.fragment.initVideos();
            this.fragment.getIceServers();
            // Room names are set again from email just before each init, and these are the
            // values init sees. The first room keeps its accountName fallback when email is empty.
            if (!this.fragment.email.equals("")) {
                SignallingClient.getInstance().roomName = this.fragment.email + "camera4";
            }
            // Each client is initialized with the fragment itself. Clients 2 to 4 are initialized
            // only under the same tile-count checks used for the factories below.
            SignallingClient.getInstance().init(this.fragment);
            if (this.fragment.numberOfTiles > 1) {
                SignallingClient2.getInstance().roomName = this.fragment.email + "2camera4";
                SignallingClient2.getInstance().init(this.fragment);
            }
            if (this.fragment.numberOfTiles > 2) {
                SignallingClient3.getInstance().roomName = this.fragment.email + "3camera4";
                SignallingClient3.getInstance().init(this.fragment);
                SignallingClient4.getInstance().roomName = this.fragment.email + "4camera4";
                SignallingClient4.getInstance().init(this.fragment);
            }
            // WebRTC initialization runs once per active tile (one, two or four times), each time
            // with identical options built from the fragment.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this.fragment).createInitializationOptions());
            if (this.fragment.numberOfTiles > 1) {
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this.fragment).createInitializationOptions());
            }
            if (this.fragment.numberOfTiles > 2) {
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this.fragment).createInitializationOptions());
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this.fragment).createInitializationOptions());
            }
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(this.fragment.rootEglBase.getEglBaseContext());
            SoftwareVideoEncoderFactory softwareVideoEncoderFactory = new SoftwareVideoEncoderFactory();
            SoftwareVideoDecoderFactory softwareVideoDecoderFactory = new SoftwareVideoDecoderFactory();
            // Tile 1's factory uses default options with software video encoding and decoding. The
            // factories for tiles 2 to 4 below are built the same way and stored in
            // peerConnectionFactory2 to peerConnectionFactory4.
            this.fragment.peerConnectionFactory = PeerConnectionFactory.builder().setOptions(options).setVideoEncoderFactory(softwareVideoEncoderFactory).setVideoDecoderFactory(softwareVideoDecoderFactory).createPeerConnectionFactory();
            if (this.fragment.numberOfTiles > 1) {
                PeerConnectionFactory.Options options2 = new PeerConnectionFactory.Options();
                DefaultVideoDecoderFactory defaultVideoDecoderFactory2 = new DefaultVideoDecoderFactory(this.fragment.rootEglBase.getEglBaseContext());
                SoftwareVideoEncoderFactory softwareVideoEncoderFactory2 = new SoftwareVideoEncoderFactory();
                SoftwareVideoDecoderFactory softwareVideoDecoderFactory2 = new SoftwareVideoDecoderFactory();
                this.fragment.peerConnectionFactory2 = PeerConnectionFactory.builder().setOptions(options2).setVideoEncoderFactory(softwareVideoEncoderFactory2).setVideoDecoderFactory(softwareVideoDecoderFactory2).createPeerConnectionFactory();
            }
            if (this.fragment.numberOfTiles > 2) {
                PeerConnectionFactory.Options options3 = new PeerConnectionFactory.Options();
                DefaultVideoDecoderFactory defaultVideoDecoderFactory3 = new DefaultVideoDecoderFactory(this.fragment.rootEglBase.getEglBaseContext());
                SoftwareVideoEncoderFactory softwareVideoEncoderFactory3 = new SoftwareVideoEncoderFactory();
                SoftwareVideoDecoderFactory softwareVideoDecoderFactory3 = new SoftwareVideoDecoderFactory();
                this.fragment.peerConnectionFactory3 = PeerConnectionFactory.builder().setOptions(options3).setVideoEncoderFactory(softwareVideoEncoderFactory3).setVideoDecoderFactory(softwareVideoDecoderFactory3).createPeerConnectionFactory();
                PeerConnectionFactory.Options options4 = new PeerConnectionFactory.Options();
                DefaultVideoDecoderFactory defaultVideoDecoderFactory4 = new DefaultVideoDecoderFactory(this.fragment.rootEglBase.getEglBaseContext());
                SoftwareVideoEncoderFactory softwareVideoEncoderFactory4 = new SoftwareVideoEncoderFactory();
                SoftwareVideoDecoderFactory softwareVideoDecoderFactory4 = new SoftwareVideoDecoderFactory();
                this.fragment.peerConnectionFactory4 = PeerConnectionFactory.builder().setOptions(options4).setVideoEncoderFactory(softwareVideoEncoderFactory4).setVideoDecoderFactory(softwareVideoDecoderFactory4).createPeerConnectionFactory();
            }
            new MediaConstraints();
            new MediaConstraints();
            if (this.fragment.remoteVideoView != null) {
                // Rotation 90 or 270 turns mirroring off. Rotation 0, 180 or any other value turns
                // it on. Nothing happens if remoteVideoView is null.
                if (this.fragment.rotate == 90 || this.fragment.rotate == 270) {
                    this.fragment.remoteVideoView.setMirror(false);
                } else {
                    this.fragment.remoteVideoView.setMirror(true);
                }
            }
            // Both media-ready flags are set before any start attempt.
            this.fragment.gotUserMedia = true;
            this.fragment.gotUserMedia2 = true;
            // Only the client acting as initiator starts a call. A non-initiator tile makes no
            // start call in this handler.
            if (SignallingClient.getInstance().isInitiator) {
                this.fragment.onTryToStart();
            }
            if (this.fragment.numberOfTiles > 1 && SignallingClient2.getInstance().isInitiator) {
                this.fragment.onTryToStart2();
            }
            if (this.fragment.numberOfTiles > 2) {
                if (SignallingClient3.getInstance().isInitiator) {
                    this.fragment.onTryToStart3();
                }
                if (SignallingClient4.getInstance().isInitiator) {
                    this.fragment.onTryToStart4();
                }
            }
        } catch (Exception e) {
            // The error is only logged. The user sees just the earlier "Connecting..." toast, and
            // the init flag stays set.
            Log.e("BccTAG", e.toString());
        }
    }
}
