/*
 * Keeps one shared Socket.IO signalling connection for a second-numbered WebRTC call and relays
 * offers, answers and ICE candidates between a TvWebRTCFragment and a server room. It is built
 * like SignallingClient3, but its toasts say "4" and incoming events go to the fragment's methods
 * ending in 4. getInstance supplies the single instance with a default room. init connects,
 * requests the room and registers handlers. emitMessage and emitIceCandidate depend on the socket
 * that init creates.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.BVRApplication;
import com.selvitro.backgroundcapturecamera.TvWebRTCFragment;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Arrays;
import java.util.Collections;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public final class SignallingClient4 {
    /**
     * Becomes true on "join" or "joined", once both peers share the room; it is never cleared
     * here.
     */
    public boolean isChannelReady;
    /**
     * True only after the server reports "created", i.e. this client was first into the room.
     */
    public boolean isInitiator;
    /**
     * Must be set by outside code before incoming answers and candidates are passed on; this class
     * only reads it.
     */
    public boolean isStarted;
    /**
     * Room sent with "create or join" and with each later emit.
     */
    public String roomName;
    public Socket socket;
    public static SignallingClient4 instance;
    /**
     * The fragment given to init, cast back to TvWebRTCFragment inside every handler.
     */
    public SignalingInterface callback;

    /**
     * The first call builds the instance with false flags; each call reapplies the "foo" default
     * if roomName is null, leaving the flags and socket untouched.
     */
    public static SignallingClient4 getInstance() {
        if (instance == null) {
            instance = new SignallingClient4();
            instance.roomName = null;
            instance.isChannelReady = false;
            instance.isInitiator = false;
            instance.isStarted = false;
        }
        if (instance.roomName == null) {
            instance.roomName = "foo";
        }
        return instance;
    }

    /**
     * Wraps an SDP as {"type":..., "sdp":...} and emits it to the room; if init has not run, the
     * null socket causes an exception that is only logged.
     */
    public final void emitMessage(SessionDescription sessionDescription) {
        try {
            if (sessionDescription.description.length() > 250){
                sessionDescription.description.substring(0,250);
            } else {
                sessionDescription.toString();
            }
            JSONObject jsonObject = new JSONObject();
            // The lowercase canonical form, for example "answer", is what the peer compares
            // against case-insensitively.
            jsonObject.put("type", sessionDescription.type.canonicalForm());
            jsonObject.put("sdp", sessionDescription.description);
            jsonObject.toString();
            socket.emit("message", jsonObject, roomName);
            jsonObject.toString();
        } catch (Exception e) {
            Log.e("BccTAG", "emitMessage:" + e.getMessage());
        }
    }

    /**
     * The callback is set before any handler exists; a repeated call creates another socket and
     * overwrites the field.
     */
    public final void init(TvWebRTCFragment signalingInternal) {
        this.callback = signalingInternal;
        try {
            // Limits connections to TLS 1.2 with all enabled cipher suites, and is used as the
            // library-wide default and in these options alike.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(new
                            ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .allEnabledCipherSuites()
                            .build()))
                    .build();
            IO.setDefaultOkHttpWebSocketFactory(client);
            IO.setDefaultOkHttpCallFactory(client);
            IO.Options options = new IO.Options();
            options.callFactory = client;
            options.webSocketFactory = client;

            // Primary server unless the preference, true by default, is false; a failure reading
            // preferences selects the backup server.
            String signAlingServerURL = "https://signalling.example/";
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BVRApplication.context);
                boolean chkVal = sharedPreferences.getBoolean("chkForceWebRTCBvrProSite", true);

                if (chkVal) {
                    signAlingServerURL = "https://signalling.example/";
                } else {
                    signAlingServerURL = "https://backup-signalling.example/";
                }
            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
                signAlingServerURL = "https://backup-signalling.example/";
            }

            // A malformed URL throws here and skips everything below, including handler
            // registration; connect() returns before the connection is made.
            socket = IO.socket(signAlingServerURL, options);
            socket.connect();

            // Relies on getInstance having given roomName a value; an empty room means no join
            // request is sent.
            if (!roomName.isEmpty()) {
                String room = roomName;
                try {
                    socket.emit("create or join", room);
                } catch (Exception e1) {
                    Log.e("BccTAG", "emitMessage:" + e1.toString());
                }

            }

            // Reply to "create or join" when the room was new; this client becomes the initiator.
            socket.on("created", objects -> {
                Arrays.toString(objects);
                isInitiator = true;
                TvWebRTCFragment fragment = (TvWebRTCFragment) callback;
                fragment.toastMeVeryShort("You created the room 4:" + fragment.gotUserMedia);
            });
            socket.on("full", objects -> {
                Arrays.toString(objects);
            });
            // A remote peer joined this client's room.
            socket.on("join", objects -> {
                Arrays.toString(objects);
                isChannelReady = true;
                ((TvWebRTCFragment) callback).toastMeVeryShort("Remote Peer 4 Joined");
            });
            // Reply when this client joined an existing room.
            socket.on("joined", objects -> {
                Arrays.toString(objects);
                isChannelReady = true;
                TvWebRTCFragment fragment = (TvWebRTCFragment) callback;
                fragment.toastMeVeryShort("You joined the room 4 " + fragment.gotUserMedia);
            });
            socket.on("log", objects -> {
                Arrays.toString(objects);
            });
            // Separate hang-up event; the first argument is cast to String before the fragment is
            // told.
            socket.on("bye", objects -> {
                String msg = (String) objects[0];
                ((TvWebRTCFragment) callback).onRemoteHangUp4();
            });

            //handling socket message from other client.
            socket.on("message", objects -> {
                try {
                    if (Arrays.toString(objects).length()>150) {
                        Arrays.toString(objects).substring(0, 150);
                    }else {
                        Arrays.toString(objects);
                    }
                } catch (Exception e) {
                    Log.e("BccTAG", "socket.on(message" + e.getMessage());
                }

                // Only "got user media" and "bye" text messages trigger callbacks; comparison
                // ignores case.
                if (objects[0] instanceof String) {
                    String message = objects[0].toString();
                    if (message.equalsIgnoreCase("got user media")) {
                        ((TvWebRTCFragment) callback).onTryToStart4();
                    }
                    if (message.equalsIgnoreCase("bye")) {
                        ((TvWebRTCFragment) callback).onRemoteHangUp4();
                    }

                } else if (objects[0] instanceof JSONObject) {
                    try {
                        JSONObject data = (JSONObject) objects[0];
                        if (data.toString().length()>150) {
                            data.toString().substring(0,150);
                        } else {
                            data.toString();
                        }

                        // A JSON payload without "type" throws here, and the error is logged by
                        // the catch below.
                        String type = data.getString("type");

                        // Offers pass through unconditionally, answers and candidates only when
                        // isStarted is true, and unknown types are ignored.
                        if (type.equalsIgnoreCase("offer")) {
                            ((TvWebRTCFragment) callback).onOfferReceived4(data);
                        } else if (type.equalsIgnoreCase("answer") && isStarted) {
                            ((TvWebRTCFragment) callback).onAnswerReceived4(data);
                        } else if (type.equalsIgnoreCase("candidate")) {
                            if (isStarted) {
                                if (isStarted) {
                                    Log.e("BccTAG", "ice arrived:");
                                    ((TvWebRTCFragment) callback).onIceCandidateReceived4(data);
                                } else {
                                    Log.e("BccTAG", "ice arrived:not started!!");
                                }
                            }
                        }
                    } catch (Exception e1) {
                        Log.e("BccTAG", e1.toString() );
                    }

                }

            });
        } catch (Exception e) {
            // init swallows setup errors after logging them, so a failed connection is visible
            // only in the log.
            Log.e("BccTAG", "Socket error:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sends {type "candidate", label = sdpMLineIndex, id = sdpMid, candidate = sdp}, the shape the
     * "message" handler reads back.
     */
    public void emitIceCandidate(IceCandidate iceCandidate) {
        // Sends to roomName like emitMessage and logs any failure instead of throwing.
        try {
            socket.emit("message", SignallingClient.candidateMessage(iceCandidate), roomName);
        } catch (Exception e) {
            Log.e("BccTAG", "emitIceCandidate:" + e.toString());
        }
    }

    /**
     * Has no methods; the fragment type must implement it for the assignment in init to compile.
     */
    public interface SignalingInterface {
    }

}
