// Stand-in for the media engine's DataChannel (WebRTC API under com.oplus.ortc): once its peer
// connection is connected, what one side sends arrives, in order, at the observer of the channel
// of the same label on the peer connection it is wired to in this process.
package com.oplus.ortc;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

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

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final String label;
    private final ExecutorService deliveryThread;
    private volatile Observer observer;
    private volatile State state = State.CONNECTING;
    private volatile DataChannel remote;

    DataChannel(String label, ExecutorService deliveryThread) {
        this.label = label;
        this.deliveryThread = deliveryThread;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public long bufferedAmount() {
        return 0;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    /** Returns false unless the channel is open. */
    public boolean send(Buffer buffer) {
        final DataChannel peer = remote;
        if (state != State.OPEN || peer == null) {
            return false;
        }
        final ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data.duplicate());
        copy.flip();
        final Buffer delivered = new Buffer(copy, buffer.binary);
        peer.post(() -> {
            final Observer o = peer.observer;
            if (o != null && peer.state == State.OPEN) {
                o.onMessage(delivered);
            }
        });
        return true;
    }

    public void close() {
        final DataChannel peer = remote;
        remote = null;
        setState(State.CLOSED);
        if (peer != null) {
            peer.remote = null;
            peer.setState(State.CLOSED);
        }
    }

    public void dispose() {
        close();
        observer = null;
    }

    void open(DataChannel peer) {
        remote = peer;
        setState(State.OPEN);
    }

    void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        post(() -> {
            final Observer o = observer;
            if (o != null) {
                o.onStateChange();
            }
        });
    }

    private void post(Runnable runnable) {
        try {
            deliveryThread.execute(runnable);
        } catch (RuntimeException e) {
            // The owning peer connection is gone; nothing is left to deliver to.
        }
    }
}
