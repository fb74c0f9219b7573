/*
 * Shows up to four incoming WebRTC video streams side by side on one screen, one tile per remote
 * sender. Each tile has its own signalling client singleton, its own peer connection factory, peer
 * connection, data channel and renderer. onCreate reads the tile count (1, 2 or 4) from shared
 * preferences, inflates the matching layout and wires the buttons through setFabs. The signalling
 * callbacks then drive each tile through onTryToStart, an offer or answer, and ICE candidates.
 * Tile-specific work is gated by numberOfTiles > 1 for tile 2 and numberOfTiles > 2 for tiles 3
 * and 4 together, and onStop tears everything down through hangup.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selvitro.backgroundcapturecamera.webrtccall.CustomPeerConnectionObserver;
import com.selvitro.backgroundcapturecamera.webrtccall.CustomSdpObserver;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient2;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient3;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient4;
import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import io.socket.client.Socket;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

public class TvWebRTCFragment extends FragmentActivity implements SignallingClient.SignalingInterface, SignallingClient2.SignalingInterface, SignallingClient3.SignalingInterface, SignallingClient4.SignalingInterface {

    /**
     * Peer connection for tile 1. onTryToStart creates it, doAnswer and onAnswerReceived use it,
     * and hangup closes, disposes and nulls it.
     */
    public PeerConnection localPeer = null;
    /**
     * Factory that onTryToStart uses to build localPeer; it must be non-null before that call or
     * createPeerConnection throws.
     */
    public PeerConnectionFactory peerConnectionFactory = null;
    /**
     * Peer connection for tile 2, with the same lifecycle as localPeer but driven by the methods
     * ending in 2.
     */
    public PeerConnection localPeer2 = null;
    public PeerConnectionFactory peerConnectionFactory2 = null;
    /**
     * Factories for tiles 3 and 4, read by onTryToStart3 and onTryToStart4 respectively.
     */
    public PeerConnectionFactory peerConnectionFactory3 = null;
    public PeerConnectionFactory peerConnectionFactory4 = null;
    /**
     * Remote video track of tile 1, set by AddRemoteVideoTrackRunnable on the UI thread; the mute
     * button reads its state for the toast text.
     */
    public VideoTrack remotevideoTrack = null;
    public VideoTrack remotevideoTrack2 = null;
    public VideoTrack remotevideoTrack3 = null;
    public VideoTrack remotevideoTrack4 = null;
    /**
     * When true, onCreatedRoom and onJoinedRoom emit a "got user media" message on the first
     * signalling client; nothing in this class sets it.
     */
    public boolean gotUserMedia = false;
    public boolean gotUserMedia2 = false;
    public ImageButton btnRecordingBaby = null;


    /**
     * Shared EGL context: created in onCreate, passed to every renderer in initVideos and released
     * in onStop.
     */
    public EglBase rootEglBase;
    /**
     * Proxy sinks, one per tile; nothing in this class routes frames through them, since
     * AddRemoteVideoTrackRunnable adds the renderers directly as sinks.
     */
    public ProxyVideoSink remoteVideoSink;
    public SurfaceViewRenderer remoteVideoView;
    public ProxyVideoSink remoteVideoSink2;
    public SurfaceViewRenderer remoteVideoView2;
    public ProxyVideoSink remoteVideoSink3;
    public SurfaceViewRenderer remoteVideoView3;
    public ProxyVideoSink remoteVideoSink4;
    public SurfaceViewRenderer remoteVideoView4;


    /**
     * Data channel of tile 1, the only channel SendTextCommand writes to.
     */
    public DataChannel localDataChannel = null;
    /**
     * Raw list of ICE servers filled by getIceServers and passed straight into every
     * RTCConfiguration; it must be filled before any onTryToStart variant runs.
     */
    public ArrayList peerIceServers;
    /**
     * Name of a raw sound resource; onResume overwrites it with "sms" and only probes that it
     * loads.
     */
    public String motionalertsound = "none";

    public TvWebRTCFragment() {
        new Handler();
    }

    /**
     * Video sink that forwards each frame to a target that can be swapped at run time. Both
     * methods are synchronized, so a target change never interleaves with a frame being delivered.
     */
    public final class ProxyVideoSink implements VideoSink {
        public VideoSink target;

        public ProxyVideoSink() {

            long startTimeMillis = System.nanoTime();
        }

        @Override
        synchronized public final void onFrame(VideoFrame frame) {
            // With no target yet, frames are dropped rather than buffered.
            if (target == null) {
                return;
            }
            target.onFrame(frame);
        }

        /**
         * Takes a SurfaceViewRenderer, which is itself a VideoSink, so a renderer can be plugged
         * in as the target.
         */
        synchronized public final void setTarget(SurfaceViewRenderer target) {
            this.target = target;
        }
    }

    /**
     * Encodes the text as a 300 by 300 pixel QR code bitmap. On any encoder error it logs and
     * returns null, and callers pass that null on to setImageBitmap, which leaves the view empty.
     */
    public static Bitmap generateQR(String text) {
        try {
            int size = 300;
            Bitmap bitmap = new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, size, size);
            return bitmap;
        } catch (Exception e) {
            Log.e("generateQR()", e.getMessage());
        }
        return null;
    }

    // Decodes a Base64 encoded image received on the data channel and shows it as a detection thumbnail
    public static void decodeDetectionImage(TvWebRTCFragment fragment, ByteBuffer buffer) {
        // Heap buffers are read through their backing array. Direct buffers are copied from the
        // current position, which moves that position to the limit.
        try {
            byte[] bytes;
            if (buffer.hasArray()) {
                bytes = buffer.array();
            } else {
                bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
            }
            // The bytes are taken as Base64 text in the platform default charset and decoded to
            // image bytes. If BitmapFactory cannot read them it returns null, and
            // LoadBitmapToDetection swallows the resulting exception without showing anything.
            byte[] imageBytes = Base64.decode(new String(bytes), Base64.DEFAULT);
            fragment.LoadBitmapToDetection(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        } catch (Exception e) {
            // Decode failures end here with no log, so a bad message simply shows no thumbnail.
            e.toString();
        }
    }

    /**
     * Copies the bytes from the buffer's current position to its limit and builds a string in the
     * default charset. Reading consumes the buffer, so a second call on the same buffer returns an
     * empty string.
     */
    public static String bufferToString(TvWebRTCFragment fragment, DataChannel.Buffer buffer) {
        ByteBuffer data = buffer.data;
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return new String(bytes);
    }

    /**
     * Mute state toggled by the mute button; each press flips it even when changing the track
     * fails.
     */
    public boolean IsMute = false;

    /**
     * Application context taken from BVRApplication.context in onCreate or onResume; Glide and
     * MediaPlayer use it.
     */
    public Context mContext = null;

    public ImageButton fab = null;
    public ImageButton fabCrop = null;
    public SharedPreferences mSharedPreferences;
    public ImageView imgQR = null;
    public ImageView imgQR2 = null;
    public ImageView imgQR3 = null;
    public ImageView imgQR4 = null;
    public ImageView imgdetection1 = null;
    public ImageView imgdetection2 = null;
    public ImageView imgdetection3 = null;
    public ImageView imgdetection4 = null;
    public ImageView imgdetection5 = null;
    public ImageView imgdetection6 = null;
    public ImageView imgdetection7 = null;
    public ImageView imgdetection8 = null;
    public ImageView imgdetection9 = null;
    public ImageView imgdetection10 = null;
    /**
     * Tile count. After onCreate it is 1, 2 or 4, because any other stored value is reset to 1;
     * the checks elsewhere test > 1 for tile 2 and > 2 for tiles 3 and 4.
     */
    public int numberOfTiles = 1;
    /**
     * 0 means aspect fit and 1 means aspect fill. It is persisted under "WebRTCTVScaleType" and
     * read back in onResume.
     */
    public int scaleType = 0;
    public boolean isRecording = false;
    /**
     * Base room identifier shown as QR codes; it is loaded from or saved to the "QRCode"
     * preference.
     */
    public String email = "";
    public final String accountName = "";
    /**
     * Cleared by hangup; nothing else in this class reads or sets it.
     */
    public boolean IsSupposetoBeInit = false;
    /**
     * Index 0 to 3 of the rotate cycle, persisted under "GoogleTVViewerScaleRotate" and read back
     * in onResume.
     */
    public int rotate = 0;
    /**
     * Busy flag created in onCreate and reset to false in each onResume.
     */
    public AtomicBoolean IsBusyAtomic;


    /**
     * Looks up every button and image view in the inflated layout and attaches listeners, then
     * shows the QR codes. It must run after setContentView, as in onCreate, because every lookup
     * uses findViewById. The zoom, switch-camera, snapshot, flashlight and pause buttons are used
     * without a null check, so every layout must contain them.
     */
    public final void setFabs() {
        fab = findViewById(R.id.fabTv);
        fab.setAlpha(0.7f);
        ImageButton fabDisconnect = findViewById(R.id.fabTvDisconnect);
        if (fabDisconnect != null) {
            fabDisconnect.setOnClickListener(new TvWebRTCFragment$1(this));
        }
        if (fab != null) {
            fab.setOnClickListener(new TvWebRTCFragment$2(this));
        }
        fabCrop = findViewById(R.id.fabTvCrop);
        int numberOfTilesResource;
        numberOfTilesResource = R.id.fabTvTileNumber;
        ImageButton fabTileNumber = findViewById(numberOfTilesResource);
        if (fabCrop != null) {
            fabCrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles all existing renderers between aspect fill and aspect fit together;
                    // null renderers of unused tiles are skipped.
                    if (scaleType == 0) {
                        scaleType = 1;
                        if (remoteVideoView != null)
                            remoteVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                        if (remoteVideoView2 != null)
                            remoteVideoView2.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                        if (remoteVideoView3 != null)
                            remoteVideoView3.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                        if (remoteVideoView4 != null)
                            remoteVideoView4.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                    } else {
                        scaleType = 0;
                        if (remoteVideoView != null)
                            remoteVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                        if (remoteVideoView2 != null)
                            remoteVideoView2.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                        if (remoteVideoView3 != null)
                            remoteVideoView3.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                        if (remoteVideoView4 != null)
                            remoteVideoView4.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                    }
                    // Saves the new mode so the next onResume restores scaleType.
                    mSharedPreferences.edit().putInt("WebRTCTVScaleType", scaleType).apply();
                }
            });
        }
        int numberOfTilesId = R.id.fabTvRotate;
        View fabRotate = findViewById(numberOfTilesId);
        if (fabRotate != null) {
            fabRotate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Steps through a four-state cycle. Example: with rotate 0 every view
                        // turns to 270 degrees and rotate becomes 1; later presses give 0, then
                        // 180, then 90 degrees, and rotate returns to 0. A null view throws here,
                        // so the catch skips the remaining views and the save below.
                        switch (rotate) {
                            case 0:
                                rotate = 1;
                                remoteVideoView.setRotation(270);
                                remoteVideoView2.setRotation(270);
                                remoteVideoView3.setRotation(270);
                                remoteVideoView4.setRotation(270);
                                break;
                            case 1:
                                rotate = 2;
                                remoteVideoView.setRotation(0);
                                remoteVideoView2.setRotation(0);
                                remoteVideoView3.setRotation(0);
                                remoteVideoView4.setRotation(0);
                                break;
                            case 2:
                                rotate = 3;
                                remoteVideoView.setRotation(180);
                                remoteVideoView2.setRotation(180);
                                remoteVideoView3.setRotation(180);
                                remoteVideoView4.setRotation(180);
                                break;
                            case 3:
                                rotate = 0;
                                remoteVideoView.setRotation(90);
                                remoteVideoView2.setRotation(90);
                                remoteVideoView3.setRotation(90);
                                remoteVideoView4.setRotation(90);
                                break;
                            default:
                                break;
                        }


                        // Stores the cycle index, not the angle; onResume reads it back into
                        // rotate.
                        mSharedPreferences.edit().putInt("GoogleTVViewerScaleRotate", rotate).apply();
                    } catch (Exception er) {
                        Log.e("BccTAG", er.toString());
                    }

                }
            });
        }

        numberOfTilesResource = R.id.fabTvTileNumber;
        fabTileNumber = findViewById(numberOfTilesResource);
        if (fabTileNumber != null) {
            fabTileNumber.setOnClickListener(new TilesClickListener(this));
        }
        numberOfTilesId = R.id.fabMute;
        View fabMute = findViewById(numberOfTilesId);
        if (fabMute != null) {
            fabMute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the first receiver of localPeer, whatever kind of track it carries.
                    // remotevideoTrack is read only for the toast text, but if it is null the
                    // exception skips setEnabled while IsMute has already flipped.
                    if (IsMute) {
                        IsMute = false;
                        try {
                            MediaStreamTrack.State lRemoteVideoTrack = remotevideoTrack.state();
                            toastMeVeryShort("un-Muted:" + lRemoteVideoTrack.name());
                            localPeer.getReceivers().get(0).track().setEnabled(true);

                        } catch (Exception e) {
                            Log.e("BccTAG", e.toString());
                        }
                    } else {
                        IsMute = true;
                        MediaStreamTrack.State lRemoteVideoTrack = null;
                        try {
                            lRemoteVideoTrack = remotevideoTrack.state();
                            toastMeVeryShort("Muted:" + lRemoteVideoTrack.name());
                            localPeer.getReceivers().get(0).track().setEnabled(false);

                        } catch (Exception e) {
                            Log.e("BccTAG", e.toString());
                        }
                    }
                }
            });
        }

        numberOfTilesId = R.id.fabCreateQR;
        View fabCreateQR = findViewById(numberOfTilesId);
        if (fabCreateQR != null) {
            fabCreateQR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Reuses the stored room identifier if there is one; otherwise it creates
                        // a random one and saves it before drawing the codes.
                        email = mSharedPreferences.getString("QRCode", "");
                        if (email.equals("")) {
                            // nextDouble is in [0, 1), so num is in [1, 1999999999). After
                            // Math.floor the value is still a double, so its string form is Java's
                            // double format. Example: 123456789.7 floors to 123456789.0 and prints
                            // as "1.23456789E8", while 4242.3 prints as "4242.0"; the fixed suffix
                            // is then appended.
                            double num = (new SecureRandom().nextDouble() * (1999999999 - 1)) + 1;
                            email = Math.floor(num) + "@gmail.test";
                            mSharedPreferences.edit().putString("QRCode", email).apply();
                        }
                        Bitmap bmQR = TvWebRTCFragment.generateQR(email);
                        imgQR.setImageBitmap(bmQR);
                        imgQR.invalidate();
                        // Tile 1 shows the bare identifier and tile n shows the identifier with n
                        // appended. The two-tile layout shows tile 2 as well, and the four-tile
                        // layout shows tiles 2, 3 and 4.
                        if (numberOfTiles > 1) {
                            Bitmap bmQR2 = TvWebRTCFragment.generateQR(email + "2");
                            imgQR2.setImageBitmap(bmQR2);
                            imgQR2.invalidate();
                        }
                        if (numberOfTiles > 2) {
                            Bitmap bmQR3 = TvWebRTCFragment.generateQR(email + "3");
                            imgQR3.setImageBitmap(bmQR3);
                            imgQR3.invalidate();
                            Bitmap bmQR4 = TvWebRTCFragment.generateQR(email + "4");
                            imgQR4.setImageBitmap(bmQR4);
                            imgQR4.invalidate();
                        }
                    } catch (Exception e) {
                        Log.e("Tag", e.toString());
                    }
                }
            });
        }

        numberOfTilesId = R.id.btnzoomin;
        ImageButton btnzoomin = findViewById(numberOfTilesId);
        btnzoomin.setOnClickListener(new ZoomInClickListener(this));
        numberOfTilesId = R.id.btnzoomout;
        ImageButton btnzoomout = findViewById(numberOfTilesId);
        btnzoomout.setOnClickListener(new ZoomOutClickListener(this));
        numberOfTilesId = R.id.btnswitchcamrea;
        ImageButton btnswitchcamrea = findViewById(numberOfTilesId);
        btnswitchcamrea.setOnClickListener(new TvWebRTCFragment$10(this));
        numberOfTilesId = R.id.btnCameraSnapshot;
        ImageButton btnCameraSnapshot = findViewById(numberOfTilesId);
        btnCameraSnapshot.setOnClickListener(new TvWebRTCFragment$11(this));
        numberOfTilesId = R.id.btnFlashlight;
        ImageButton btnFlashlight = findViewById(numberOfTilesId);
        btnFlashlight.setOnClickListener(new TvWebRTCFragment$12(this));
        numberOfTilesId = R.id.btnpause;
        btnRecordingBaby = findViewById(numberOfTilesId);
        btnRecordingBaby.setOnClickListener(new TvWebRTCFragment$13(this));
        // The QR and detection views are looked up here, after the click listeners are set, so a
        // listener that fires before this point would see them null.
        imgQR = findViewById(R.id.idIVQrcode);
        imgQR2 = findViewById(R.id.idIVQrcode2);
        imgQR3 = findViewById(R.id.idIVQrcode3);
        imgQR4 = findViewById(R.id.idIVQrcode4);
        imgdetection1 = findViewById(R.id.imgdetection1);
        imgdetection2 = findViewById(R.id.imgdetection2);
        imgdetection3 = findViewById(R.id.imgdetection3);
        imgdetection4 = findViewById(R.id.imgdetection4);
        imgdetection5 = findViewById(R.id.imgdetection5);
        imgdetection6 = findViewById(R.id.imgdetection6);
        imgdetection7 = findViewById(R.id.imgdetection7);
        imgdetection8 = findViewById(R.id.imgdetection8);
        imgdetection9 = findViewById(R.id.imgdetection9);
        imgdetection10 = findViewById(R.id.imgdetection10);

        // Repeats the click handler's logic once at setup, so the codes are visible without a
        // press.
        try {
            if (mSharedPreferences.contains("QRCode")) {
                email = mSharedPreferences.getString("QRCode", "");
            }
            if (email.equals("")) {
                // Unlike the click handler, this multiplies by 1999999999 without subtracting 1,
                // so num falls in [1, 2000000000).
                double num = (new SecureRandom().nextDouble() * 1999999999) + 1;
                email = Math.floor(num) + "@gmail.test";
                mSharedPreferences.edit().putString("QRCode", email).apply();
            }
            Bitmap bmQR = generateQR(email);
            imgQR.setImageBitmap(bmQR);
            if (numberOfTiles > 1) {
                Bitmap bmQR2 = generateQR(email + "2");
                imgQR2.setImageBitmap(bmQR2);
            }
            if (numberOfTiles > 2) {
                Bitmap bmQR3 = generateQR(email + "3");
                imgQR3.setImageBitmap(bmQR3);
                Bitmap bmQR4 = generateQR(email + "4");
                imgQR4.setImageBitmap(bmQR4);
            }
        } catch (Exception e) {
            Log.e("Tag", e.toString());
        }

    }

    /**
     * Sends a command to the tile 1 peer as text (binary flag false), prefixed with "-c" and
     * encoded in the default charset. Example: "zoomin" goes out as the bytes of "-czoomin". It
     * does nothing while there is no data channel, and send errors are only logged.
     */
    public final void SendTextCommand(String command) {
        if (localDataChannel == null) {
            return;
        }
        try {
            ByteBuffer buffer = ByteBuffer.wrap("-c".concat(command).getBytes(Charset.defaultCharset()));
            localDataChannel.send(new DataChannel.Buffer(buffer, false));
        } catch (Exception e) {
            Log.e("BccTAG", "sendMessage:" + e.toString());
        }
    }

    /**
     * elapsedRealtime of the last toast shown, used for throttling.
     */
    public long mLastToastMeVeryFast = 0;

    /**
     * Drops, rather than queues, any message that arrives within 1500 ms of the last one shown.
     * Example: after a toast at 10000 ms, a call at 11000 ms is dropped and one at 11600 ms is
     * shown. A leading "-s" is removed from the text before it is shown.
     */
    public final void toastMeVeryShort(String currentLine) {
        long now1 = (long) SystemClock.elapsedRealtime();

        if (now1 - mLastToastMeVeryFast < 1500) {
            return;
        }
        if (currentLine.startsWith("-s")) {
            currentLine = currentLine.substring(2, currentLine.length());
        }
        mLastToastMeVeryFast = (long) SystemClock.elapsedRealtime();

        try {
            if (!isFinishing()) {
                // Posted to the UI thread so that this method can be called from any thread;
                // nothing is posted once the activity is finishing.
                runOnUiThread(new TvWebRTCFragment$16(this, currentLine));
            }
        } catch (Exception er) {
        }
    }


    /**
     * Builds the answer for tile 1 after an offer has been applied, asking to receive both audio
     * and video. The same observer class, TvWebRTCFragment$26, is passed here and to createOffer
     * in onTryToStart. A null localPeer throws and is only logged.
     */
    public final void doAnswer() {

        try {
            MediaConstraints sdpMediaConstraints = new MediaConstraints();
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));
            localPeer.createAnswer(new TvWebRTCFragment$26(this), sdpMediaConstraints);
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }

    }

    /**
     * Answer for tile 2, using localPeer2 and its own observer class TvWebRTCFragment$27, which
     * onTryToStart2 also uses.
     */
    public final void doAnswer2() {

        try {
            MediaConstraints sdpMediaConstraints = new MediaConstraints();
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));
            localPeer2.createAnswer(new TvWebRTCFragment$27(this), sdpMediaConstraints);
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }

    }

    /**
     * Answer for tile 3, using localPeer3 and TvWebRTCFragment$28, which onTryToStart3 also uses.
     */
    public final void doAnswer3() {

        try {
            MediaConstraints sdpMediaConstraints = new MediaConstraints();
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));
            localPeer3.createAnswer(new TvWebRTCFragment$28(this), sdpMediaConstraints);
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }

    }

    /**
     * Answer for tile 4, using localPeer4 and TvWebRTCFragment$29, which onTryToStart4 also uses.
     */
    public final void doAnswer4() {

        try {
            MediaConstraints sdpMediaConstraints = new MediaConstraints();
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));
            localPeer4.createAnswer(new TvWebRTCFragment$29(this), sdpMediaConstraints);
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }

    }


    /**
     * Three public STUN URLs that getIceServers turns into ICE server entries.
     */
    public final List<String> STUNList = Arrays.asList(
            "stun:stun.l.google.com:19302",
            "stun:stun1.l.google.com:19302",
            "stun:stun2.l.google.com:19302");

    /**
     * Rebuilds peerIceServers from scratch on each call, adding each STUN URL and then one TURN
     * entry on port 80 with a fixed username and password. Every onTryToStart variant reads this
     * list, so it has to run first. Otherwise RTCConfiguration gets a null list.
     */
    public final void getIceServers() {

        List<PeerConnection.IceServer> iceServers;
        peerIceServers = new ArrayList<>();
        iceServers = new ArrayList<>();
        //add all STUN server to ice servers
        for (String url : STUNList) {
            // Each STUN entry is built with the secure TLS certificate policy.
            PeerConnection.IceServer server = PeerConnection.IceServer.builder(url).setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE).createIceServer();
            peerIceServers.add(server);
        }
        final PeerConnection.IceServer turnServerFreeSTUN4 = PeerConnection.IceServer.builder("turn:openrelay.metered.ca:80").setUsername("openrelayproject").setPassword("openrelayproject").createIceServer();

        peerIceServers.add(turnServerFreeSTUN4);

    }

    /**
     * Ends every active tile in three steps: first it says bye and closes the signalling sockets,
     * then it frees the data channels and peer connections, and finally it resets the signalling
     * flags. Each step sits in its own try, so a failure on one tile does not stop the cleanup of
     * the others.
     */
    public final void hangup() {

        try {
            // Tile 1 goes through the client's own emitMessage and close. Tile 2 uses emitMessage
            // and then closes the raw socket, and tiles 3 and 4 emit "bye" with their room name
            // directly on the socket.
            SignallingClient.getInstance().emitMessage("bye");
            SignallingClient.getInstance().close();
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }
        if (numberOfTiles > 1) {
            try {
                SignallingClient2.getInstance().emitMessage("bye");
                SignallingClient2 client2 = SignallingClient2.getInstance();
                Socket socket = client2.socket;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                    }
                    try {
                        client2.socket.close();
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                    }
                }
            } catch (Exception er) {
                Log.e("BccTAG", er.toString());
            }
        }
        if (numberOfTiles > 2) {
            try {
                SignallingClient3 client3 = SignallingClient3.getInstance();
                try {
                    client3.socket.emit("message", "bye", client3.roomName);
                } catch (Exception e) {
                    Log.e("BccTAG", "emitMessage:" + e.toString());
                }
                client3 = SignallingClient3.getInstance();
                Socket socket = client3.socket;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                    }
                    try {
                        client3.socket.close();
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                    }
                }
            } catch (Exception er) {
                Log.e("BccTAG", er.toString());
            }
            try {
                SignallingClient4 client4 = SignallingClient4.getInstance();
                try {
                    client4.socket.emit("message", "bye", client4.roomName);
                } catch (Exception e) {
                    Log.e("BccTAG", "emitMessage:" + e.toString());
                }
                client4 = SignallingClient4.getInstance();
                Socket socket = client4.socket;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                    }
                    try {
                        client4.socket.close();
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                    }
                }
            } catch (Exception er) {
                Log.e("BccTAG", er.toString());
            }
        }

        // Each channel's observer is removed before it is disposed so that no callback reaches a
        // freed channel. Peers are closed before being disposed, and every reference is nulled so
        // later null checks see that it is gone.
        try {
            if (localDataChannel != null) {
                localDataChannel.unregisterObserver();
                localDataChannel.dispose();
                localDataChannel = null;
            }
            if (localPeer != null) {
                localPeer.close();
                localPeer.dispose();
                localPeer = null;
            }
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }
        try {
            if (numberOfTiles > 1) {
                if (localDataChannel2 != null) {
                    localDataChannel2.unregisterObserver();
                    localDataChannel2.dispose();
                    localDataChannel2 = null;
                }
                if (localPeer2 != null) {
                    localPeer2.close();
                    localPeer2.dispose();
                    localPeer2 = null;
                }
            }
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }
        try {
            if (numberOfTiles > 2) {
                if (localDataChannel3 != null) {
                    localDataChannel3.unregisterObserver();
                    localDataChannel3.dispose();
                    localDataChannel3 = null;
                }
                if (localPeer3 != null) {
                    localPeer3.close();
                    localPeer3.dispose();
                    localPeer3 = null;
                }
                if (localDataChannel4 != null) {
                    localDataChannel4.unregisterObserver();
                    localDataChannel4.dispose();
                    localDataChannel4 = null;
                }
                if (localPeer4 != null) {
                    localPeer4.close();
                    localPeer4.dispose();
                    localPeer4 = null;
                }
            }
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }

        // All flags go back to false, including isInitiator. onRemoteHangUp instead sets
        // isInitiator to true, so after a local hangup this side waits for an offer instead of
        // making one.
        try {
            SignallingClient.getInstance().isInitiator = false;
            SignallingClient.getInstance().isChannelReady = false;
            SignallingClient.getInstance().isStarted = false;
            if (numberOfTiles > 1) {
                SignallingClient2.getInstance().isInitiator = false;
                SignallingClient2.getInstance().isChannelReady = false;
                SignallingClient2.getInstance().isStarted = false;
            }
            if (numberOfTiles > 2) {
                SignallingClient3.getInstance().isInitiator = false;
                SignallingClient3.getInstance().isChannelReady = false;
                SignallingClient3.getInstance().isStarted = false;
                SignallingClient4.getInstance().isInitiator = false;
                SignallingClient4.getInstance().isChannelReady = false;
                SignallingClient4.getInstance().isStarted = false;
            }
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }
        IsSupposetoBeInit = false;
    }


    /**
     * Shows an image in the next slot of a ring of ten thumbnails. The bitmap is first copied,
     * with ARGB_8888 used when its config is null, and the view update is posted to the main
     * looper. Example: the eleventh image goes back into imgdetection1. A null bitmap throws at
     * getConfig and is dropped silently by the outer catch.
     */
    public final void LoadBitmapToDetection(final Bitmap bitmap) {
        try {
            Bitmap.Config config = bitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            final Bitmap bmp = bitmap.copy(config, bitmap.isMutable());
            if (bmp == null || bmp.isRecycled()) {
                Log.e("BccTAG", "bmp is NULL");
                return;
            }

            Handler mainHandler = new Handler(this.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageView.ScaleType lScaleType = ImageView.ScaleType.FIT_CENTER;
                        // imageindex is only read and advanced inside this runnable, which runs on
                        // the main thread, so each posted image takes the next slot in order.
                        if (imageindex == 0)
                            Glide.with(mContext).load(bmp).dontTransform().into(imgdetection1);
                        else if (imageindex == 1)
                            Glide.with(mContext).load(bmp).dontTransform().into(imgdetection2);
                        else if (imageindex == 2)
                            Glide.with(mContext).load(bmp).dontTransform().into(imgdetection3);
                        else if (imageindex == 3)
                            Glide.with(mContext).load(bmp).dontTransform().into(imgdetection4);
                        else if (imageindex == 4)
                            Glide.with(mContext).load(bmp).dontTransform().into(imgdetection5);
                        else if (imageindex == 5)
                            Glide.with(mContext).load(bmp).dontTransform().into(imgdetection6);
                        else if (imageindex == 6)
                            Glide.with(mContext).load(bmp).dontTransform().into(imgdetection7);
                        else if (imageindex == 7)
                            Glide.with(mContext).load(bmp).dontTransform().into(imgdetection8);
                        else if (imageindex == 8)
                            Glide.with(mContext).load(bmp).dontTransform().into(imgdetection9);
                        else if (imageindex == 9)
                            Glide.with(mContext).load(bmp).dontTransform().into(imgdetection10);

                        // After slot 9 the index wraps to 0, so the oldest thumbnail is
                        // overwritten.
                        imageindex++;
                        if (imageindex > 9)
                            imageindex = 0;

                    } catch (Exception er) {
                        Log.e("BccTAG", er.toString());
                    }
                }
            };
            mainHandler.post(myRunnable);

        } catch (Exception er) {

        }

    }

    /**
     * Attaches each existing tile's renderer to the shared EGL context, at most once until onStop
     * clears isEGLInitAlready. The renderer fields must already be set by initViews, or init
     * throws and the catch leaves the later tiles uninitialised. setZOrderMediaOverlay puts each
     * video surface above the window's other surfaces.
     */
    public final void initVideos() {
        if (isEGLInitAlready)
            return;
        isEGLInitAlready = true;
        try {
            remoteVideoView.init(rootEglBase.getEglBaseContext(), null);
            remoteVideoView.setZOrderMediaOverlay(true);
            if (numberOfTiles > 1) {
                remoteVideoView2.init(rootEglBase.getEglBaseContext(), null);
                remoteVideoView2.setZOrderMediaOverlay(true);
            }
            if (numberOfTiles > 2) {
                remoteVideoView3.init(rootEglBase.getEglBaseContext(), null);
                remoteVideoView3.setZOrderMediaOverlay(true);
                remoteVideoView4.init(rootEglBase.getEglBaseContext(), null);
                remoteVideoView4.setZOrderMediaOverlay(true);
            }
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }
    }

    /**
     * Fills only the renderer fields still null and only for the tiles in use, so the renderers of
     * unused tiles stay null.
     */
    public final void initViews() {
        if (remoteVideoView == null)
            remoteVideoView = findViewById(R.id.remote_gl_surface_view);
        if (numberOfTiles > 1) {
            if (remoteVideoView2 == null)
                remoteVideoView2 = findViewById(R.id.remote_gl_surface_view2);
        }
        if (numberOfTiles > 2) {
            if (remoteVideoView3 == null)
                remoteVideoView3 = findViewById(R.id.remote_gl_surface_view3);
            if (remoteVideoView4 == null)
                remoteVideoView4 = findViewById(R.id.remote_gl_surface_view4);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gets the context, preferences and EGL context, then picks the layout from the stored tile
     * count. The counts 2 and 4 have their own layouts; any other value, for example a stored 3,
     * is reset to 1 and uses the gallery layout. Each inflated root keeps the screen on.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mContext == null)
            mContext = BVRApplication.context;
        if (mSharedPreferences == null)
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        rootEglBase = EglBase.create();
        numberOfTiles = mSharedPreferences.getInt("WebRTCViewerNumberOfTiles", 1);
        switch (numberOfTiles) {
            case 2:
                LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
                View view = inflater.inflate(R.layout.google_tv_webrtc_2tiles, null);
                view.setKeepScreenOn(true);
                setContentView(view);
                ImageView DisplayView = findViewById(R.id.googleTvViewer2Tile);
                break;


            case 4:
                LayoutInflater inflater2 = (LayoutInflater) getLayoutInflater();
                View view2 = inflater2.inflate(R.layout.google_tv_webrtc_4tiles, null);
                view2.setKeepScreenOn(true);
                setContentView(view2);
                ImageView DisplayView2 = findViewById(R.id.googleTvViewer4Tile);
                break;
            default:
                numberOfTiles = 1;
                LayoutInflater inflater3 = (LayoutInflater) getLayoutInflater();
                View view3 = inflater3.inflate(R.layout.google_tv_webrtc_gallery, null);
                view3.setKeepScreenOn(true);
                setContentView(view3);
                break;
        }

        // setFabs depends on the views of the layout just set, so it must follow setContentView.
        setFabs();


        IsBusyAtomic = new AtomicBoolean(false);
    }

    /**
     * Signalling callback for the room creator; it announces media on the first client only when
     * gotUserMedia is set.
     */
    @Override
    public final void onCreatedRoom() {
        toastMeVeryShort("You created the room " + gotUserMedia);

        if (gotUserMedia) {
            SignallingClient.getInstance().emitMessage("got user media");
        }
    }

    /**
     * Only shows a toast; the connection is built in the onTryToStart variants.
     */
    @Override
    public final void onNewPeerJoined() {
        toastMeVeryShort("Remote Peer Joined");

    }

    /**
     * Guards initVideos against initialising the renderers twice; onStop clears it.
     */
    public boolean isEGLInitAlready = false;

    /**
     * Callback for joining an existing room, with the same gotUserMedia rule as onCreatedRoom.
     */
    @Override
    public final void onJoinedRoom() {
        toastMeVeryShort("You joined the room " + gotUserMedia);

        if (gotUserMedia) {
            SignallingClient.getInstance().emitMessage("got user media");
        }
    }

    /**
     * Handles the remote peer leaving tile 1. It queues the sink removal and then the frame
     * clearing on the UI thread, in that order. It then marks this side as initiator and the
     * channel as not ready, so onTryToStart does nothing until the channel is ready again and then
     * makes an offer.
     */
    @Override
    public final void onRemoteHangUp() {
        toastMeVeryShort("Remote Peer hungup");
        try {
            if (!isFinishing()) {
                if (remoteVideoView != null) {
                    runOnUiThread(new TvWebRTCFragment$RemoveRemoteSink(this));
                    runOnUiThread(new ClearRemoteVideoRunnable());
                }
            }
        } catch (Exception er) {
            Log.e("BccTAG", "onRemoteHangUp:" + er.toString());
            er.printStackTrace();
        }
        try {
            SignallingClient.getInstance().isInitiator = true;
            SignallingClient.getInstance().isChannelReady = false;
            SignallingClient.getInstance().isStarted = false;

        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }

    }


    /**
     * Tile 2 version: it only queues the clearing of the last frame, then resets SignallingClient2
     * so that this side makes the next offer.
     */
    public final void onRemoteHangUp2() {
        toastMeVeryShort("Remote Peer 2 hungup");
        try {
            if (!isFinishing()) {
                if (remoteVideoView2 != null) {
                    runOnUiThread(new ClearRemoteVideoRunnable2());
                }
            }
        } catch (Exception er) {
            Log.e("BccTAG", "onRemoteHangUp:" + "2:" + er.toString());
            er.printStackTrace();
        }
        try {
            SignallingClient2.getInstance().isInitiator = true;
            SignallingClient2.getInstance().isChannelReady = false;
            SignallingClient2.getInstance().isStarted = false;
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }

    }

    /**
     * Tile 3 version: it queues the sink removal and the frame clearing, then resets
     * SignallingClient3 so that this side makes the next offer.
     */
    public final void onRemoteHangUp3() {
        toastMeVeryShort("Remote Peer 3 hungup");
        try {
            if (!isFinishing()) {
                if (remoteVideoView3 != null) {
                    runOnUiThread(new TvWebRTCFragment$RemoveRemoteSink3(this));
                    runOnUiThread(new ClearRemoteVideoRunnable3());
                }
            }
        } catch (Exception er) {
            Log.e("BccTAG", "onRemoteHangUp:" + "3:" + er.toString());
            er.printStackTrace();
        }
        try {
            SignallingClient3.getInstance().isInitiator = true;
            SignallingClient3.getInstance().isChannelReady = false;
            SignallingClient3.getInstance().isStarted = false;
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }

    }

    /**
     * Tile 4 version: it only queues the clearing of the last frame, then resets SignallingClient4
     * so that this side makes the next offer.
     */
    public final void onRemoteHangUp4() {
        toastMeVeryShort("Remote Peer 4 hungup");
        try {
            if (!isFinishing()) {
                if (remoteVideoView4 != null) {
                    runOnUiThread(new ClearRemoteVideoRunnable4());
                }
            }
        } catch (Exception er) {
            Log.e("BccTAG", "onRemoteHangUp:" + "4:" + er.toString());
            er.printStackTrace();
        }
        try {
            SignallingClient4.getInstance().isInitiator = true;
            SignallingClient4.getInstance().isChannelReady = false;
            SignallingClient4.getInstance().isStarted = false;
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }
    }

    /**
     * Answers an offer for tile 1. If this side is neither initiator nor started, it first tries
     * to build the peer, which only happens when the channel is ready; if localPeer is still null
     * the offer is ignored. An empty "sdp" value also ends the call. doAnswer runs right after
     * setRemoteDescription, without waiting for its observer.
     */
    @Override
    public final void onOfferReceived(final JSONObject data) {

        toastMeVeryShort("Received Offer");

        if (!SignallingClient.getInstance().isInitiator && !SignallingClient.getInstance().isStarted) {
            onTryToStart();
        }
        if (localPeer == null) {
            Log.e("BccTAG", "localPeer is NULL::isStarted::" + SignallingClient.getInstance().isStarted + " IsChannelReady" + SignallingClient.getInstance().isChannelReady);
            return;
        }
        String lSDPString = "";
        try {
            lSDPString = data.getString("sdp");
            if (lSDPString == null || lSDPString.equals("")) {
                Log.e("BccTAG", "SDP NULL");
                return;
            }
            if (lSDPString.length() > 150)
                lSDPString.substring(0, 150);
        } catch (Exception er) {
            Log.e("BccTAG", "onOfferReceived::" + er.toString());
        }
        try {
            localPeer.setRemoteDescription(new CustomSdpObserver(), new SessionDescription(SessionDescription.Type.OFFER, lSDPString));

            PeerConnection.SignalingState state = localPeer.signalingState();

            doAnswer();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BccTAG", "localPeer is NULL" + e.toString());

        }


    }


    /**
     * Tile 2 offer handling, with the same order of steps using SignallingClient2, localPeer2 and
     * doAnswer2.
     */
    public final void onOfferReceived2(final JSONObject data) {
        toastMeVeryShort("Received Offer");

        if (!SignallingClient2.getInstance().isInitiator && !SignallingClient2.getInstance().isStarted) {
            onTryToStart2();
        }
        if (localPeer2 == null) {
            Log.e("BccTAG", "localPeer is NULL::isStarted::" + SignallingClient2.getInstance().isStarted + " IsChannelReady" + SignallingClient2.getInstance().isChannelReady);
            return;
        }
        String lSDPString = "";
        try {
            lSDPString = data.getString("sdp");
            if (lSDPString == null || lSDPString.equals("")) {
                Log.e("BccTAG", "SDP NULL");
                return;
            }
            if (lSDPString.length() > 150)
                lSDPString.substring(0, 150);
        } catch (Exception er) {
            Log.e("BccTAG", "onOfferReceived::" + er.toString());
        }
        try {
            localPeer2.setRemoteDescription(new CustomSdpObserver(), new SessionDescription(SessionDescription.Type.OFFER, lSDPString));

            PeerConnection.SignalingState state = localPeer2.signalingState();

            doAnswer2();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BccTAG", "localPeer is NULL" + e.toString());

        }

    }

    /**
     * Tile 3 offer handling, with the same order of steps using SignallingClient3, localPeer3 and
     * doAnswer3.
     */
    public final void onOfferReceived3(final JSONObject data) {
        toastMeVeryShort("Received Offer 3");

        if (!SignallingClient3.getInstance().isInitiator && !SignallingClient3.getInstance().isStarted) {
            onTryToStart3();
        }
        if (localPeer3 == null) {
            Log.e("BccTAG", "localPeer is NULL::isStarted::" + SignallingClient3.getInstance().isStarted + " IsChannelReady" + SignallingClient3.getInstance().isChannelReady);
            return;
        }
        String lSDPString = "";
        try {
            lSDPString = data.getString("sdp");
            if (lSDPString == null || lSDPString.equals("")) {
                Log.e("BccTAG", "SDP NULL");
                return;
            }
            if (lSDPString.length() > 150)
                lSDPString.substring(0, 150);
        } catch (Exception er) {
            Log.e("BccTAG", "onOfferReceived::" + er.toString());
        }
        try {
            localPeer3.setRemoteDescription(new CustomSdpObserver(), new SessionDescription(SessionDescription.Type.OFFER, lSDPString));

            PeerConnection.SignalingState state = localPeer3.signalingState();

            doAnswer3();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BccTAG", "localPeer is NULL" + e.toString());

        }

    }

    /**
     * Tile 4 offer handling, with the same order of steps using SignallingClient4, localPeer4 and
     * doAnswer4.
     */
    public final void onOfferReceived4(final JSONObject data) {
        toastMeVeryShort("Received Offer 4");

        if (!SignallingClient4.getInstance().isInitiator && !SignallingClient4.getInstance().isStarted) {
            onTryToStart4();
        }
        if (localPeer4 == null) {
            Log.e("BccTAG", "localPeer is NULL::isStarted::" + SignallingClient4.getInstance().isStarted + " IsChannelReady" + SignallingClient4.getInstance().isChannelReady);
            return;
        }
        String lSDPString = "";
        try {
            lSDPString = data.getString("sdp");
            if (lSDPString == null || lSDPString.equals("")) {
                Log.e("BccTAG", "SDP NULL");
                return;
            }
            if (lSDPString.length() > 150)
                lSDPString.substring(0, 150);
        } catch (Exception er) {
            Log.e("BccTAG", "onOfferReceived::" + er.toString());
        }
        try {
            localPeer4.setRemoteDescription(new CustomSdpObserver(), new SessionDescription(SessionDescription.Type.OFFER, lSDPString));

            PeerConnection.SignalingState state = localPeer4.signalingState();

            doAnswer4();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BccTAG", "localPeer is NULL" + e.toString());

        }

    }

    /**
     * Applies the remote answer for tile 1. The "type" field is lower-cased before
     * fromCanonicalForm, so "ANSWER" and "answer" both map to Type.ANSWER. A missing key, an
     * unknown type or a null localPeer is only logged.
     */
    @Override
    public final void onAnswerReceived(JSONObject data) {
        toastMeVeryShort("Received Answer");

        try {
            String lString = data.getString("type").toLowerCase();
            SessionDescription.Type lType = SessionDescription.Type.fromCanonicalForm(lString);
            localPeer.setRemoteDescription(new CustomSdpObserver(), new SessionDescription(lType, data.getString("sdp")));

        } catch (Exception er) {
            Log.e("BccTAG", "onAnswerReceived" + er.toString());
        }
    }

    /**
     * Tile 2 answer, applied to localPeer2.
     */
    public final void onAnswerReceived2(JSONObject data) {
        toastMeVeryShort("Received Answer");

        try {
            String lString = data.getString("type").toLowerCase();
            SessionDescription.Type lType = SessionDescription.Type.fromCanonicalForm(lString);
            localPeer2.setRemoteDescription(new CustomSdpObserver(), new SessionDescription(lType, data.getString("sdp")));

        } catch (Exception er) {
            Log.e("BccTAG", "onAnswerReceived" + er.toString());
        }
    }

    /**
     * Tile 3 answer, applied to localPeer3.
     */
    public final void onAnswerReceived3(JSONObject data) {
        toastMeVeryShort("Received Answer3");

        try {
            String lString = data.getString("type").toLowerCase();
            SessionDescription.Type lType = SessionDescription.Type.fromCanonicalForm(lString);
            localPeer3.setRemoteDescription(new CustomSdpObserver(), new SessionDescription(lType, data.getString("sdp")));

        } catch (Exception er) {
            Log.e("BccTAG", "onAnswerReceived:3:" + er.toString());
        }
    }

    /**
     * Tile 4 answer, applied to localPeer4.
     */
    public final void onAnswerReceived4(JSONObject data) {
        toastMeVeryShort("Received Answer4");

        try {
            String lString = data.getString("type").toLowerCase();
            SessionDescription.Type lType = SessionDescription.Type.fromCanonicalForm(lString);
            localPeer4.setRemoteDescription(new CustomSdpObserver(), new SessionDescription(lType, data.getString("sdp")));

        } catch (Exception er) {
            Log.e("BccTAG", "onAnswerReceived:4:" + er.toString());
        }
    }

    /**
     * Adds a remote ICE candidate to tile 1. The JSON fields map to IceCandidate as id to sdpMid,
     * label to sdpMLineIndex and candidate to the candidate line. Each candidate is logged at
     * error level first; a missing field or a null localPeer drops the candidate with a log.
     */
    @Override
    public final void onIceCandidateReceived(JSONObject data) {

        try {

            Log.e("BccTAG", "onIceCandidateReceived::" + "id:" + data.getString("id") + " label" + data.getInt("label") + " candidate:" + data.getString("candidate"));

            localPeer.addIceCandidate(
                    new IceCandidate(data.getString("id"),
                            data.getInt("label"),
                            data.getString("candidate")));
        } catch (Exception er) {
            Log.e("BccTAG", "onIceCandidateReceived" + er.toString());
        }
    }

    /**
     * Tile 2 candidates, added to localPeer2.
     */
    public final void onIceCandidateReceived2(JSONObject data) {

        try {

            Log.e("BccTAG", "onIceCandidateReceived::" + "id:" + data.getString("id") + " label" + data.getInt("label") + " candidate:" + data.getString("candidate"));

            localPeer2.addIceCandidate(
                    new IceCandidate(data.getString("id"),
                            data.getInt("label"),
                            data.getString("candidate")));
        } catch (Exception er) {
            Log.e("BccTAG", "onIceCandidateReceived" + er.toString());
        }
    }

    /**
     * Tile 3 candidates, added to localPeer3.
     */
    public final void onIceCandidateReceived3(JSONObject data) {

        try {

            Log.e("BccTAG", "onIceCandidateReceived:" + "3:" + "id:" + data.getString("id") + " label" + data.getInt("label") + " candidate:" + data.getString("candidate"));

            localPeer3.addIceCandidate(
                    new IceCandidate(data.getString("id"),
                            data.getInt("label"),
                            data.getString("candidate")));
        } catch (Exception er) {
            Log.e("BccTAG", "onIceCandidateReceived:3:" + er.toString());
        }
    }

    /**
     * Tile 4 candidates, added to localPeer4.
     */
    public final void onIceCandidateReceived4(JSONObject data) {

        try {

            Log.e("BccTAG", "onIceCandidateReceived::" + "id:" + "4:" + data.getString("id") + " label" + data.getInt("label") + " candidate:" + data.getString("candidate"));

            localPeer4.addIceCandidate(
                    new IceCandidate(data.getString("id"),
                            data.getInt("label"),
                            data.getString("candidate")));
        } catch (Exception er) {
            Log.e("BccTAG", "onIceCandidateReceived" + er.toString());
        }
    }

    /**
     * Restores the context and preferences if they are missing, clears the busy flag and reloads
     * scaleType and rotate from preferences. These values are not applied to the renderers here.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (mContext == null) {
            mContext = BVRApplication.context;
        }
        if (mSharedPreferences == null)
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (IsBusyAtomic == null)
            IsBusyAtomic = new AtomicBoolean();
        IsBusyAtomic.set(false);
        scaleType = mSharedPreferences.getInt("WebRTCTVScaleType", 0);
        motionalertsound = "sms";
        try {
            if (!motionalertsound.equals("none")) {
                // Looks up the raw resource by name and creates a player, releasing it at once, so
                // this only checks that the sound loads. MediaPlayer.create returns null when it
                // cannot, which the null check covers.
                int resId = getResources().getIdentifier(motionalertsound, "raw", mContext.getPackageName());
                try {
                    MediaPlayer mp = MediaPlayer.create(mContext, resId);
                    if (mp != null)
                        mp.release();
                } catch (Exception e) {
                    Log.e("BccTAG", e.toString());
                }
            }
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }
        rotate = mSharedPreferences.getInt("GoogleTVViewerScaleRotate", 0);

    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hangs up all sessions first so that no frames arrive while renderers are being torn down. It
     * then clears and releases each renderer in use and clears isEGLInitAlready so that initVideos
     * can run again. Finally it releases the shared EGL context and drops the window's
     * keep-screen-on flag.
     */
    @Override
    public final void onStop() {
        super.onStop();

        try {
            hangup();
        } catch (Exception e) {
            Log.e("BccTAG", "SayByeAndClose:" + e.toString());
        }
        try {
            if (remoteVideoView != null) {
                remoteVideoView.clearImage();
                remoteVideoView.release();
            }
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }
        try {

            if (numberOfTiles > 1) {
                if (remoteVideoView2 != null) {
                    remoteVideoView2.clearImage();
                    remoteVideoView2.release();
                }
            }
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }
        try {
            if (numberOfTiles > 2) {
                if (remoteVideoView3 != null) {
                    remoteVideoView3.clearImage();
                    remoteVideoView3.release();
                }
                if (remoteVideoView4 != null) {
                    remoteVideoView4.clearImage();
                    remoteVideoView4.release();
                }
            }
        } catch (Exception er) {
            Log.e("BccTAG", er.toString());
        }
        isEGLInitAlready = false;
        try {
            if (rootEglBase != null) {
                rootEglBase.release();
            }
        } catch (Exception e) {
            e.toString();
        }


        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Data channels and peers of tiles 2 to 4, created by their onTryToStart variants and freed by
     * hangup when the tile count covers them.
     */
    public DataChannel localDataChannel2 = null;
    public DataChannel localDataChannel3 = null;
    public DataChannel localDataChannel4 = null;
    public PeerConnection localPeer3 = null;
    public PeerConnection localPeer4 = null;
    /**
     * Next thumbnail slot, 0 to 9, advanced by LoadBitmapToDetection.
     */
    public int imageindex = 0;

    /**
     * Builds tile 1's connection only when the signalling channel is ready and the tile is not
     * already started. Any previous data channel and peer are released first, so a rebuild does
     * not leave them allocated. isStarted is set before the offer, so a repeated call does not
     * rebuild again. Only the initiator sends an offer; the other side waits for onOfferReceived.
     */
    @Override
    public final void onTryToStart() {
        if (!SignallingClient.getInstance().isStarted && SignallingClient.getInstance().isChannelReady) {
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(peerIceServers);

            // TCP candidates on, all transport types, one bundled transport with RTCP
            // multiplexing, continual candidate gathering, ECDSA certificates and Plan B SDP
            // semantics; all four tiles use the same settings.
            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
            rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.PLAN_B;
            rtcConfig.candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.ALL;

            if (localDataChannel != null) {
                localDataChannel.unregisterObserver();
                localDataChannel.dispose();
            }
            if (localPeer != null) {
                localPeer.dispose();
            }
            localPeer = peerConnectionFactory.createPeerConnection(rtcConfig, new TvWebRTCFragment$17(this));
            // Each peer opens a channel named "sendDataChannel" with default settings; its
            // observer handles incoming messages.
            localDataChannel = localPeer.createDataChannel("sendDataChannel", new DataChannel.Init());
            localDataChannel.registerObserver(new TvWebRTCFragment$18(this));
            SignallingClient.getInstance().isStarted = true;
            if (SignallingClient.getInstance().isInitiator) {
                MediaConstraints sdpMediaConstraints = new MediaConstraints();
                sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));

                localPeer.createOffer(new TvWebRTCFragment$26(this), sdpMediaConstraints);
            }
        }
    }

    /**
     * Tile 2 setup, following the same steps with SignallingClient2, peerConnectionFactory2 and
     * its own observer classes.
     */
    public final void onTryToStart2() {
        if (!SignallingClient2.getInstance().isStarted && SignallingClient2.getInstance().isChannelReady) {
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(peerIceServers);

            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
            rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.PLAN_B;
            rtcConfig.candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.ALL;

            if (localDataChannel2 != null) {
                localDataChannel2.unregisterObserver();
                localDataChannel2.dispose();
            }
            if (localPeer2 != null) {
                localPeer2.dispose();
            }
            localPeer2 = peerConnectionFactory2.createPeerConnection(rtcConfig, new TvWebRTCFragment$19(this));
            localDataChannel2 = localPeer2.createDataChannel("sendDataChannel", new DataChannel.Init());
            localDataChannel2.registerObserver(new TvWebRTCFragment$20(this));
            SignallingClient2.getInstance().isStarted = true;
            if (SignallingClient2.getInstance().isInitiator) {
                MediaConstraints sdpMediaConstraints = new MediaConstraints();
                sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));

                localPeer2.createOffer(new TvWebRTCFragment$27(this), sdpMediaConstraints);
            }
        }
    }

    /**
     * Tile 3 setup, following the same steps with SignallingClient3 and peerConnectionFactory3.
     */
    public final void onTryToStart3() {
        if (!SignallingClient3.getInstance().isStarted && SignallingClient3.getInstance().isChannelReady) {
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(peerIceServers);

            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
            rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.PLAN_B;
            rtcConfig.candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.ALL;

            if (localDataChannel3 != null) {
                localDataChannel3.unregisterObserver();
                localDataChannel3.dispose();
            }
            if (localPeer3 != null) {
                localPeer3.dispose();
            }
            localPeer3 = peerConnectionFactory3.createPeerConnection(rtcConfig, new TvWebRTCFragment$21(this));
            localDataChannel3 = localPeer3.createDataChannel("sendDataChannel", new DataChannel.Init());
            localDataChannel3.registerObserver(new TvWebRTCFragment$22(this));
            SignallingClient3.getInstance().isStarted = true;
            if (SignallingClient3.getInstance().isInitiator) {
                MediaConstraints sdpMediaConstraints = new MediaConstraints();
                sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));

                localPeer3.createOffer(new TvWebRTCFragment$28(this), sdpMediaConstraints);
            }
        }
    }

    /**
     * Tile 4 setup, following the same steps with SignallingClient4 and peerConnectionFactory4.
     */
    public final void onTryToStart4() {
        if (!SignallingClient4.getInstance().isStarted && SignallingClient4.getInstance().isChannelReady) {
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(peerIceServers);

            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
            rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.PLAN_B;
            rtcConfig.candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.ALL;

            if (localDataChannel4 != null) {
                localDataChannel4.unregisterObserver();
                localDataChannel4.dispose();
            }
            if (localPeer4 != null) {
                localPeer4.dispose();
            }
            localPeer4 = peerConnectionFactory4.createPeerConnection(rtcConfig, new TvWebRTCFragment$23(this));
            localDataChannel4 = localPeer4.createDataChannel("sendDataChannel", new DataChannel.Init());
            localDataChannel4.registerObserver(new TvWebRTCFragment$24(this));
            SignallingClient4.getInstance().isStarted = true;
            if (SignallingClient4.getInstance().isInitiator) {
                MediaConstraints sdpMediaConstraints = new MediaConstraints();
                sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
                sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));

                localPeer4.createOffer(new TvWebRTCFragment$29(this), sdpMediaConstraints);
            }
        }
    }

    /**
     * Clears tile 1's last shown frame on the UI thread; errors such as a null renderer are
     * ignored.
     */
    class ClearRemoteVideoRunnable implements Runnable {
        public void run() {
            try {
                remoteVideoView.clearImage();
            } catch (Exception er) {
            }
        }
    }

    class ClearRemoteVideoRunnable2 implements Runnable {
        public void run() {
            try {
                remoteVideoView2.clearImage();
            } catch (Exception er) {
            }
        }
    }

    class ClearRemoteVideoRunnable3 implements Runnable {
        public void run() {
            try {
                remoteVideoView3.clearImage();
            } catch (Exception er) {
            }
        }
    }

    class ClearRemoteVideoRunnable4 implements Runnable {
        public void run() {
            try {
                remoteVideoView4.clearImage();
            } catch (Exception er) {
            }
        }
    }

    /**
     * Attaches a received video track to tile 1 on the UI thread. The inner field
     * remoteVideoTrack, with a capital V, holds the constructor argument. run copies it into the
     * activity's remotevideoTrack, with a lower-case v, so the mute button can read it. Then it
     * enables the track and adds the renderer itself as the sink.
     */
    class AddRemoteVideoTrackRunnable implements Runnable {
        VideoTrack remoteVideoTrack = null;

        /**
         * The parameter has the same name as the activity field, so this assignment sets only the
         * runnable's own field.
         */
        public AddRemoteVideoTrackRunnable(VideoTrack remotevideoTrack) {
            remoteVideoTrack = remotevideoTrack;
        }

        public void run() {
            try {
                remotevideoTrack = remoteVideoTrack;
                remotevideoTrack.setEnabled(true);
                remoteVideoTrack.addSink(remoteVideoView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tile 2 version: it stores the track in remotevideoTrack2 and renders it on remoteVideoView2.
     */
    class AddRemoteVideoTrackRunnable2 implements Runnable {
        VideoTrack remoteVideoTrack = null;

        public AddRemoteVideoTrackRunnable2(VideoTrack RemotevideoTrack) {
            remoteVideoTrack = RemotevideoTrack;
        }

        public void run() {
            try {
                remotevideoTrack2 = remoteVideoTrack;
                remotevideoTrack2.setEnabled(true);
                remoteVideoTrack.addSink(remoteVideoView2);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tile 4 version: it stores the track in remotevideoTrack4 and renders it on remoteVideoView4.
     */
    class AddRemoteVideoTrackRunnable4 implements Runnable {
        VideoTrack remoteVideoTrack = null;

        public AddRemoteVideoTrackRunnable4(VideoTrack RemotevideoTrack) {
            remoteVideoTrack = RemotevideoTrack;
        }

        public void run() {
            try {
                remotevideoTrack4 = remoteVideoTrack;
                remotevideoTrack4.setEnabled(true);
                remoteVideoTrack.addSink(remoteVideoView4);
            } catch (Exception e) {
            }
        }
    }

}
