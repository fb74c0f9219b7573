package org.webrtc;

import java.nio.ByteBuffer;

/*
 * Stands in for WebRTC's DataChannel (native engine): one end of a channel between two peers of
 * this process. A channel made with PeerConnection.createDataChannel gets its other end when the
 * peers connect (the other peer's observer receives it through onDataChannel); what one end sends
 * reaches the other end's observer, in order, as a buffer of its own.
 */
public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED
    }

    private final String label;
    private final int id;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    /** The other end, once the peers are connected. */
    private volatile DataChannel other;

    DataChannel(String label, int id) {
        this.label = label;
        this.id = id;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public String label() {
        return label;
    }

    public int id() {
        return id;
    }

    public State state() {
        return state;
    }

    public long bufferedAmount() {
        return 0;
    }

    /** Copies what the buffer holds from its position to its limit and hands it to the other end. */
    public boolean send(Buffer buffer) {
        DataChannel to = other;
        if (state != State.OPEN || to == null) {
            return false;
        }
        ByteBuffer source = buffer.data.duplicate();
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        copy.put(source).flip();
        Buffer received = new Buffer(copy, buffer.binary);
        PeerConnection.post(() -> {
            Observer target = to.observer;
            if (target != null && to.state == State.OPEN) {
                target.onMessage(received);
            }
        });
        return true;
    }

    public void close() {
        DataChannel to = other;
        setState(State.CLOSED);
        other = null;
        if (to != null) {
            to.other = null;
            to.setState(State.CLOSED);
        }
    }

    public void dispose() {
        close();
    }

    /** Joins this end and the other peer's end and opens both. */
    static void link(DataChannel a, DataChannel b) {
        a.other = b;
        b.other = a;
        a.setState(State.OPEN);
        b.setState(State.OPEN);
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        PeerConnection.post(() -> {
            Observer target = observer;
            if (target != null) {
                target.onStateChange();
            }
        });
    }
}
