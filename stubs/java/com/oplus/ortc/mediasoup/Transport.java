// Stand-in for the mediasoup client's Transport (the libmediasoupclient Android API under
// com.oplus.ortc.mediasoup). The first produce or consume asks the app to connect the transport
// (onConnect, whose DTLS parameters the app sends to the server); once that returns, the transport
// reports "connecting" and then "connected" from its own thread.
package com.oplus.ortc.mediasoup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Transport {
    public interface Listener {
        void onConnect(Transport transport, String dtlsParameters);

        void onConnectionStateChange(Transport transport, String connectionState);
    }

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private final Listener listener;
    private final String id;
    private final String appData;
    private final long nativeTransport = NEXT_HANDLE.getAndIncrement();
    private final ExecutorService stateThread;
    private volatile String connectionState = "new";
    private boolean connectRequested;
    private volatile boolean closed;

    Transport(Listener listener, String id, String appData) {
        this.listener = listener;
        this.id = id;
        this.appData = appData == null ? "{}" : appData;
        this.stateThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Transport-" + id));
    }

    public String getId() {
        return id;
    }

    public String getConnectionState() {
        return connectionState;
    }

    public String getAppData() {
        return appData;
    }

    public long getNativeTransport() {
        return nativeTransport;
    }

    public String getStats() {
        return "[{\"type\":\"transport\",\"transportId\":\"" + id + "\",\"dtlsState\":\"" + connectionState + "\"}]";
    }

    public boolean isClosed() {
        return closed;
    }

    public void restartIce(String iceParameters) throws MediasoupException {
        if (closed) {
            throw new MediasoupException("transport closed");
        }
        Logger.log(Logger.LogLevel.LOG_DEBUG, "Transport", "restartIce() " + id);
    }

    /** Called before the first producer or consumer is made. */
    void connectIfNeeded() throws MediasoupException {
        if (closed) {
            throw new MediasoupException("transport closed");
        }
        synchronized (this) {
            if (connectRequested) {
                return;
            }
            connectRequested = true;
        }
        listener.onConnect(this, "{\"role\":\"client\",\"fingerprints\":[{\"algorithm\":\"sha-256\",\"value\":\"" + id + "\"}]}");
        setState("connecting");
        setState("connected");
    }

    private void setState(String state) {
        try {
            stateThread.execute(() -> {
                if (closed && !"closed".equals(state)) {
                    return;
                }
                connectionState = state;
                listener.onConnectionStateChange(this, state);
            });
        } catch (RuntimeException e) {
            // The transport is disposed; no state is reported any more.
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        onClosed();
        if (connectRequested) {
            setState("closed");
        }
    }

    /** Tells this transport's producers or consumers that it closed. */
    abstract void onClosed();

    public void dispose() {
        close();
        stateThread.shutdown();
    }
}
