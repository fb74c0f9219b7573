package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Stands in for WebRTC's PeerConnection (native engine): two PeerConnections of this process
 * connect through the offer and answer their code exchanges. A description names the peer that
 * made it; setRemoteDescription pairs the two; each side, once its local description is set,
 * gathers one host candidate (127.0.0.1, no network is opened: the ICE servers of the
 * configuration, STUN and TURN, are kept and never contacted), and the pair connects when both
 * descriptions stand on both sides and each side has added a candidate of the other. Then each
 * side's data channels get their other end (onDataChannel) and each side's streams their remote
 * copy (onAddStream), whose video tracks receive the frames of the sender's tracks. Observer calls
 * come one at a time on one thread of the stand-in, as the engine's signalling thread makes them.
 */
public class PeerConnection {
    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum CandidateNetworkPolicy { ALL, LOW_COST }

    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE, TLS_CERT_POLICY_INSECURE_NO_CHECK }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum AdapterType { UNKNOWN, ETHERNET, WIFI, CELLULAR, VPN, LOOPBACK, ADAPTER_TYPE_ANY, CELLULAR_2G, CELLULAR_3G, CELLULAR_4G, CELLULAR_5G }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;
        public final TlsCertPolicy tlsCertPolicy;

        IceServer(List<String> urls, String username, String password, TlsCertPolicy tlsCertPolicy) {
            this.urls = urls;
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";
            private TlsCertPolicy tlsCertPolicy = TlsCertPolicy.TLS_CERT_POLICY_SECURE;

            Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public Builder setTlsCertPolicy(TlsCertPolicy tlsCertPolicy) {
                this.tlsCertPolicy = tlsCertPolicy;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password, tlsCertPolicy);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public CandidateNetworkPolicy candidateNetworkPolicy = CandidateNetworkPolicy.ALL;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    private static final String PEER_LINE = "a=x-peer:";
    private static final AtomicInteger ids = new AtomicInteger();
    private static final Map<String, PeerConnection> peers = new ConcurrentHashMap<>();
    private static final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "webrtc-stand-in-signaling");
        thread.setDaemon(true);
        return thread;
    });

    private final String id = "peer" + ids.incrementAndGet();
    private final RTCConfiguration configuration;
    private final Observer observer;
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private final List<MediaStream> streams = new ArrayList<>();
    private final List<RtpReceiver> receivers = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private PeerConnection remote;
    private boolean candidateOfRemote;
    private boolean connected;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
        peers.put(id, this);
    }

    /** Runs on the stand-in's signalling thread, after what was posted before. */
    static void post(Runnable runnable) {
        engine.execute(runnable);
    }

    public synchronized DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label, init.negotiated ? init.id : dataChannels.size() * 2);
        dataChannels.add(channel);
        return channel;
    }

    public synchronized boolean addStream(MediaStream stream) {
        return !streams.contains(stream) && streams.add(stream);
    }

    public synchronized void removeStream(MediaStream stream) {
        streams.remove(stream);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER,
                describe(wants(constraints, "OfferToReceiveAudio", MediaStreamTrack.AUDIO_TRACK_KIND),
                        wants(constraints, "OfferToReceiveVideo", MediaStreamTrack.VIDEO_TRACK_KIND), hasDataChannels()));
        post(() -> sdpObserver.onCreateSuccess(offer));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SessionDescription offer;
        synchronized (this) {
            offer = remoteDescription;
        }
        if (offer == null || offer.type != SessionDescription.Type.OFFER) {
            post(() -> sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription."));
            return;
        }
        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER,
                describe(offer.description.contains("m=audio"), offer.description.contains("m=video"), offer.description.contains("m=application")));
        post(() -> sdpObserver.onCreateSuccess(answer));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        IceCandidate candidate;
        synchronized (this) {
            if (peerOf(sdp) != this) {
                post(() -> sdpObserver.onSetFailure("SetLocalDescription: the description was not made by this connection"));
                return;
            }
            localDescription = sdp;
            signalingState = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE;
            candidate = new IceCandidate("0", 0, "candidate:" + id + " 1 udp 2122260223 127.0.0.1 9 typ host");
        }
        post(() -> {
            sdpObserver.onSetSuccess();
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            observer.onIceCandidate(candidate);
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        });
        connectIfReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        PeerConnection other = peerOf(sdp);
        synchronized (this) {
            if (other == null || other == this) {
                post(() -> sdpObserver.onSetFailure("SetRemoteDescription: no peer made this description"));
                return;
            }
            remote = other;
            remoteDescription = sdp;
            signalingState = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE;
        }
        post(sdpObserver::onSetSuccess);
        connectIfReady();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (this) {
            if (remote == null || candidate.sdp == null || !candidate.sdp.startsWith("candidate:" + remote.id + " ")) {
                return false;
            }
            candidateOfRemote = true;
        }
        connectIfReady();
        return true;
    }

    public synchronized SignalingState signalingState() {
        return signalingState;
    }

    public synchronized IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public synchronized List<RtpReceiver> getReceivers() {
        return new ArrayList<>(receivers);
    }

    public void close() {
        List<DataChannel> channels;
        synchronized (this) {
            signalingState = SignalingState.CLOSED;
            iceConnectionState = IceConnectionState.CLOSED;
            channels = new ArrayList<>(dataChannels);
            peers.remove(id);
        }
        for (DataChannel channel : channels) {
            channel.close();
        }
    }

    public void dispose() {
        close();
    }

    private synchronized boolean hasDataChannels() {
        return !dataChannels.isEmpty();
    }

    /** Sends (a local track of the kind) or asks to receive (the constraint is "true"). */
    private synchronized boolean wants(MediaConstraints constraints, String key, String kind) {
        for (MediaStream stream : streams) {
            if (kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? !stream.audioTracks.isEmpty() : !stream.videoTracks.isEmpty()) {
                return true;
            }
        }
        if (constraints != null) {
            for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
                if (pair.getKey().equals(key)) {
                    return pair.getValue().equals("true");
                }
            }
        }
        return false;
    }

    private String describe(boolean audio, boolean video, boolean data) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(ids.get()).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
                .append(PEER_LINE).append(id).append("\r\n");
        if (audio) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n");
        }
        if (video) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 VP8/90000\r\n");
        }
        if (data) {
            sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
        }
        return sdp.toString();
    }

    private static PeerConnection peerOf(SessionDescription sdp) {
        if (sdp == null || sdp.description == null) {
            return null;
        }
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith(PEER_LINE)) {
                return peers.get(line.substring(PEER_LINE.length()).trim());
            }
        }
        return null;
    }

    private boolean ready() {
        return localDescription != null && remoteDescription != null && candidateOfRemote && remote != null && !connected;
    }

    /** Connects the pair once both sides are ready: channels get their other ends, streams their copies. */
    private void connectIfReady() {
        PeerConnection other;
        synchronized (this) {
            other = remote;
        }
        if (other == null) {
            return;
        }
        PeerConnection first = id.compareTo(other.id) < 0 ? this : other;
        PeerConnection second = first == this ? other : this;
        synchronized (first) {
            synchronized (second) {
                if (!first.ready() || !second.ready() || first.remote != second || second.remote != first) {
                    return;
                }
                first.connected = true;
                second.connected = true;
                first.iceConnectionState = IceConnectionState.CONNECTED;
                second.iceConnectionState = IceConnectionState.CONNECTED;
            }
        }
        first.deliverTo(second);
        second.deliverTo(first);
    }

    private synchronized void received(MediaStreamTrack track) {
        receivers.add(new RtpReceiver(track));
    }

    private void deliverTo(PeerConnection to) {
        List<DataChannel> channels;
        List<MediaStream> localStreams;
        synchronized (this) {
            channels = new ArrayList<>(dataChannels);
            localStreams = new ArrayList<>(streams);
        }
        post(() -> to.observer.onIceConnectionChange(IceConnectionState.CONNECTED));
        for (MediaStream stream : localStreams) {
            MediaStream copy = new MediaStream(stream.getId());
            for (AudioTrack track : stream.audioTracks) {
                AudioTrack remoteTrack = new AudioTrack(track.id());
                copy.addTrack(remoteTrack);
                to.received(remoteTrack);
            }
            for (VideoTrack track : stream.videoTracks) {
                VideoTrack remoteTrack = new VideoTrack(track.id());
                track.remotes.add(remoteTrack);
                copy.addTrack(remoteTrack);
                to.received(remoteTrack);
            }
            post(() -> to.observer.onAddStream(copy));
        }
        for (DataChannel channel : channels) {
            DataChannel end = new DataChannel(channel.label(), channel.id());
            post(() -> {
                DataChannel.link(channel, end);
                to.observer.onDataChannel(end);
            });
        }
    }
}
