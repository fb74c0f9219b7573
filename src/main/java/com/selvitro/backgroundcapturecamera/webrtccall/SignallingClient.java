/*
 * Connects to a Socket.IO signalling server over an OkHttp client limited to TLS 1.2, joins a
 * named room, and turns server events into calls on a SignalingInterface callback for a WebRTC
 * peer session. getInstance hands out one shared instance; init must run before emitMessage,
 * emitIceCandidate or close, because it creates the socket they use. Room events set the public
 * flags isInitiator and isChannelReady, while isStarted, which this class only reads, decides
 * whether incoming SDP answers and ICE candidates are passed on. A boolean preference picks which
 * of two server URLs is used.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.BVRApplication;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Collections;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public final class SignallingClient {

    public String roomName = null;
    public Socket socket;
    public boolean isChannelReady = false;
    public boolean isInitiator = false;
    /**
     * Only read here: while false, incoming "answer" and "candidate" messages are dropped without
     * any callback.
     */
    public boolean isStarted = false;
    /**
     * Set by init; every socket handler calls into it, so it must stay non-null while the socket
     * is open.
     */
    public SignalingInterface callback;
    public static SignallingClient instance;

    /**
     * Creates the shared instance lazily and fills roomName with "foo" only when it is null, so a
     * name assigned earlier is kept.
     */
    public static SignallingClient getInstance() {
        if (instance == null) {
            instance = new SignallingClient();
        }
        if (instance.roomName == null)
            instance.roomName = "foo";
        return instance;
    }


    /**
     * Stores the callback, builds the transport, connects, sends the room request, then registers
     * one handler per server event; any exception while setting up is only logged.
     */
    public void init(SignalingInterface signalInterface) {
        this.callback = signalInterface;
        try {


            // The client's only connection spec is MODERN_TLS narrowed to TLS 1.2 with all enabled
            // cipher suites.
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(new okhttp3.ConnectionSpec.Builder(okhttp3.ConnectionSpec.MODERN_TLS)
                            .tlsVersions(okhttp3.TlsVersion.TLS_1_2)
                            .allEnabledCipherSuites()
                            .build()))
                    .build();

            // Installed as Socket.IO's process-wide defaults and also set on this socket's own
            // options below.
            IO.setDefaultOkHttpWebSocketFactory(client);
            IO.setDefaultOkHttpCallFactory(client);

            OkHttpClient okHttpClient = client;
            IO.Options opts = new IO.Options();
            opts.callFactory = okHttpClient;
            opts.webSocketFactory = okHttpClient;






            // Used when the preference is true or absent, since getBoolean defaults to true.
            String SignalingServerUrl = "https://signal.example/";
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BVRApplication.context);

                boolean useTelegramCall = prefs.getBoolean("chkForceWebRTCBvrProSite2", true);
                if (!useTelegramCall) SignalingServerUrl = "https://signal-test.example/";

            }
            catch (Exception e) {
                Log.e("BccTAG", e.toString());
                // If reading preferences throws, for example before the application context is
                // available, the alternate URL is used.
                SignalingServerUrl = "https://signal-test.example/";
            }

            socket = IO.socket(SignalingServerUrl, opts);
            socket.connect();
            // An empty room name skips the join request; getInstance keeps roomName from being
            // null, which would otherwise throw here.
            if(!roomName.isEmpty()){ // ask the server to create the room or join it
                try {
                    socket.emit("create or join", roomName);
                } catch (Exception e) {
                    Log.e("BccTAG", "emitMessage:" + e.toString());
                }
            }

            // "created" means this client opened the room first, so it becomes the initiator.
            socket.on("created", args -> {
                isInitiator = true;
                callback.onCreatedRoom();
            });

            socket.on("full", args -> {
                // nothing to do
            });

            // "join" reports another peer entering; "joined" below reports this client entering an
            // existing room. Both mark the channel ready.
            socket.on("join", args -> {
                isChannelReady = true;
                callback.onNewPeerJoined();
            });

            socket.on("joined", args -> {
                isChannelReady = true;
                callback.onJoinedRoom();
            });

            socket.on("log", args -> {
                // nothing to do
            });

            socket.on("bye", args -> {
                String s = (String)args[0];
                callback.onRemoteHangUp();
            });

            // String payloads are control words matched case-insensitively; JSON payloads are
            // dispatched on their "type" field. An offer is always forwarded, but
            // {"type":"answer"} arriving while isStarted is false is ignored. A JSON object
            // without "type" throws JSONException, which is logged.
            socket.on("message", args -> {
                Object message = args[0];
                if (message instanceof String) {
                    String s = (String)args[0];
                    if(s.equalsIgnoreCase("got user media")) {
                        callback.onTryToStart();
                    }
                    if(s.equalsIgnoreCase("bye")){
                        callback.onRemoteHangUp();
                    }
                } else if (message instanceof JSONObject) {
                    try {
                        JSONObject data = (JSONObject) message;

                        String type = data.getString("type");

                        if(type.equalsIgnoreCase("offer")) {
                            callback.onOfferReceived(data);
                        } else if (type.equalsIgnoreCase("answer") && isStarted) {
                            callback.onAnswerReceived(data);
                        } else if (type.equalsIgnoreCase("candidate")) {
                            if (isStarted) {
                                if (isStarted) {
                                    Log.e("BccTAG", "ice arrived:" );
                                    callback.onIceCandidateReceived(data);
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
     * Returns quietly when init never created a socket; the socket field is left set afterwards.
     */
    public void close() {
        if(socket==null) return;

        try {
            socket.close();
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
        try {
            socket.close();
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }

    public void emitMessage(String message) {
        try {
            // roomName travels as a second argument so the server can relay the message to that
            // room.
            socket.emit("message", message, roomName);
        } catch (Exception e) {
            Log.e("BccTAG", "emitMessage:" + e.toString());
        }
    }

    public void emitMessage(SessionDescription message) {
        try {
            JSONObject obj = new JSONObject();
            // Produces {type, sdp} with the canonical type string, such as "offer" or "answer",
            // which is exactly what the "message" handler dispatches on.
            obj.put("type", message.type.canonicalForm());
            obj.put("sdp", message.description);
            socket.emit("message", obj, roomName);
        } catch (Exception e) {
            Log.e("BccTAG", "emitMessage:" + e.toString());
        }
    }

    public void emitIceCandidate(IceCandidate iceCandidate) {
        try {
            socket.emit("message", candidateMessage(iceCandidate), roomName);
        } catch (Exception e) {
            Log.e("BccTAG", "emitIceCandidate:" + e.toString());
        }
    }

    /** The candidate message all four signalling clients send. */
    static JSONObject candidateMessage(IceCandidate iceCandidate) throws org.json.JSONException {
        // label holds the m-line index, id the media id and candidate the candidate line, so a
        // receiver can rebuild an IceCandidate from these three fields.
        JSONObject object = new JSONObject();
        object.put("type", "candidate");
        object.put("label", iceCandidate.sdpMLineIndex);
        object.put("id", iceCandidate.sdpMid);
        object.put("candidate", iceCandidate.sdp);
        return object;
    }

    /**
     * Each method matches one server event or message kind that the handlers in init dispatch.
     */
    public interface SignalingInterface {
        void onRemoteHangUp();
        void onOfferReceived(JSONObject data);
        void onAnswerReceived(JSONObject data);
        void onIceCandidateReceived(JSONObject data);
        void onTryToStart();
        void onCreatedRoom();
        void onJoinedRoom();
        void onNewPeerJoined();
    }

}
