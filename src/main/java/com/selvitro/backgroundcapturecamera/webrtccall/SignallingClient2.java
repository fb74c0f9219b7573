/*
 * Runs the same TLS 1.2 Socket.IO signalling as SignallingClient, but bound to TvWebRTCFragment:
 * init takes the fragment, and every handler casts the stored callback back to it and calls its
 * "2"-suffixed methods. On "created" or "joined" it reads the fragment's gotUserMedia2 flag and,
 * when set, broadcasts "got user media" so the peer can try to start. Server choice uses a
 * different preference key, so each client can be switched separately. ICE candidates are built by
 * SignallingClient.candidateMessage, so both clients send the same shape.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.BVRApplication;
import com.selvitro.backgroundcapturecamera.TvWebRTCFragment;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Collections;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public final class SignallingClient2 {

    public String roomName = null;
    public Socket socket;
    public boolean isChannelReady = false;
    public boolean isInitiator = false;
    public boolean isStarted = false;
    /**
     * Typed as the empty interface below, yet every handler downcasts it to TvWebRTCFragment.
     */
    public SignalingInterface callback;
    public static SignallingClient2 instance;

    /**
     * Same lazy singleton with a "foo" default room as SignallingClient, but a separate instance.
     */
    public static SignallingClient2 getInstance() {
        if (instance == null) {
            instance = new SignallingClient2();
        }
        if (instance.roomName == null)
            instance.roomName = "foo";
        return instance;
    }

    /**
     * The assignment to callback compiles only because TvWebRTCFragment implements the empty
     * SignalingInterface.
     */
    public void init(TvWebRTCFragment signalInterface) {
        this.callback = signalInterface;
        try {


            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(new okhttp3.ConnectionSpec.Builder(okhttp3.ConnectionSpec.MODERN_TLS)
                            .tlsVersions(okhttp3.TlsVersion.TLS_1_2)
                            .allEnabledCipherSuites()
                            .build()))
                    .build();

            IO.setDefaultOkHttpWebSocketFactory(client);
            IO.setDefaultOkHttpCallFactory(client);

            OkHttpClient okHttpClient = client;
            IO.Options opts = new IO.Options();
            opts.callFactory = okHttpClient;
            opts.webSocketFactory = okHttpClient;



            String SignalingServerUrl = "https://signal.example/";
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BVRApplication.context);

                // A separate key from SignallingClient's, so each client's server choice is
                // toggled independently; a missing key selects the default URL.
                boolean useTelegramCall = prefs.getBoolean("chkForceWebRTCBvrProSite", true);
                if (!useTelegramCall) SignalingServerUrl = "https://signal-test.example/";

            }
            catch (Exception e) {
                Log.e("BccTAG", e.toString());
                SignalingServerUrl = "https://signal-test.example/";
            }

            socket = IO.socket(SignalingServerUrl, opts);
            socket.connect();
            if(!roomName.isEmpty()){ // ask the server to create the room or join it
                try {
                    socket.emit("create or join", roomName);
                } catch (Exception e) {
                    Log.e("BccTAG", "emitMessage:" + e.toString());
                }
            }

            // Besides marking this client as initiator, it shows a toast with gotUserMedia and, if
            // gotUserMedia2 is true, announces readiness through the shared instance, which is
            // this object only if init was called on getInstance().
            socket.on("created", args -> {
                isInitiator = true;

                TvWebRTCFragment fragment = (TvWebRTCFragment) callback;
                fragment.toastMeVeryShort("You created the room " + fragment.gotUserMedia);

                if (fragment.gotUserMedia2) {
                    getInstance().emitMessage("got user media");
                }
            });

            socket.on("full", args -> {
                // nothing to do
            });

            // Another peer entered; the channel is marked ready and a toast is shown, with no
            // other callback.
            socket.on("join", args -> {
                isChannelReady = true;
                ((TvWebRTCFragment) callback).toastMeVeryShort("Remote Peer Joined");
            });

            // As in "created", readiness is announced only when gotUserMedia2 is already true;
            // otherwise the peer gets no "got user media" from this event.
            socket.on("joined", args -> {
                isChannelReady = true;
                TvWebRTCFragment fragment = (TvWebRTCFragment) callback;
                fragment.toastMeVeryShort("You joined the room " + fragment.gotUserMedia);
                if (fragment.gotUserMedia2) {
                    getInstance().emitMessage("got user media");
                }

            });

            socket.on("log", args -> {
                // nothing to do
            });

            // The payload is cast to String before the hang-up call, so a non-string first
            // argument throws inside the handler.
            socket.on("bye", args -> {
                String s = (String)args[0];
                ((TvWebRTCFragment) callback).onRemoteHangUp2();
            });

            // Same dispatch as SignallingClient: string control words go to onTryToStart2 or
            // onRemoteHangUp2, and JSON goes by "type", with answers and candidates forwarded only
            // while isStarted is true.
            socket.on("message", args -> {
                Object message = args[0];
                if (message instanceof String) {
                    String s = (String)args[0];
                    if(s.equalsIgnoreCase("got user media")) {
                        ((TvWebRTCFragment) callback).onTryToStart2();
                    }
                    if(s.equalsIgnoreCase("bye")){
                        ((TvWebRTCFragment) callback).onRemoteHangUp2();
                    }
                } else if (message instanceof JSONObject) {
                    try {
                        JSONObject data = (JSONObject) message;

                        String type = data.getString("type");

                        if(type.equalsIgnoreCase("offer")) {
                            ((TvWebRTCFragment) callback).onOfferReceived2(data);
                        } else if (type.equalsIgnoreCase("answer") && isStarted) {
                            ((TvWebRTCFragment) callback).onAnswerReceived2(data);
                        } else if (type.equalsIgnoreCase("candidate")) {
                            if (isStarted) {
                                if (isStarted) {
                                    Log.e("BccTAG", "ice arrived:" );
                                    ((TvWebRTCFragment) callback).onIceCandidateReceived2(data);
                                } else {
                                    Log.e("BccTAG", "ice arrived:not started!!" );
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("BccTAG", "Socket error:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Used by the "created" and "joined" handlers to send "got user media", which the peer's
     * handler turns into its try-to-start callback.
     */
    public void emitMessage(String message) {
        try {
            socket.emit("message", message, roomName);
        } catch (Exception e) {
            Log.e("BccTAG", "emitMessage:" + e.toString());
        }
    }

    /**
     * Sends the same {type, sdp} object that the "message" handler hands on to onOfferReceived2 or
     * onAnswerReceived2.
     */
    public void emitMessage(SessionDescription message) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", message.type.canonicalForm());
            obj.put("sdp", message.description);
            socket.emit("message", obj, roomName);
        } catch (Exception e) {
            Log.e("BccTAG", "emitMessage:" + e.toString());
        }
    }


    /**
     * Sends {type "candidate", label = sdpMLineIndex, id = sdpMid, candidate = sdp}, the shape the
     * "message" handler reads back.
     */
    public void emitIceCandidate(IceCandidate iceCandidate) {
        try {
            socket.emit("message", SignallingClient.candidateMessage(iceCandidate), roomName);
        } catch (Exception e) {
            Log.e("BccTAG", "emitIceCandidate:" + e.toString());
        }
    }

    /**
     * Has no methods; it only serves as the declared type of callback.
     */
    public interface SignalingInterface {

    }

}
