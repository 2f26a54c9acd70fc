// Stand-in for the mediasoup client's Producer (the libmediasoupclient Android API under
// com.oplus.ortc.mediasoup): a sent track under the server's producer id. Producers live in a
// registry of this process so consumers of the same id get their frames.
package com.oplus.ortc.mediasoup;

import com.oplus.ortc.FrameEncryptor;
import com.oplus.ortc.MediaStreamTrack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Producer {
    public interface Listener {
        void onTransportClose(Producer producer);
    }

    static final Map<String, MediaStreamTrack> TRACKS = new ConcurrentHashMap<>();

    private final Listener listener;
    private final String id;
    private final MediaStreamTrack track;
    private final String rtpParameters;
    private final String appData;
    private volatile boolean paused;
    private volatile boolean closed;
    private FrameEncryptor frameEncryptor;

    Producer(Listener listener, String id, MediaStreamTrack track, String rtpParameters, String appData) {
        this.listener = listener;
        this.id = id == null ? "" : id;
        this.track = track;
        this.rtpParameters = rtpParameters;
        this.appData = appData == null ? "{}" : appData;
        if (!this.id.isEmpty()) {
            TRACKS.put(this.id, track);
        }
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        return track.kind();
    }

    public MediaStreamTrack getTrack() {
        return track;
    }

    public String getRtpParameters() {
        return rtpParameters;
    }

    public String getAppData() {
        return appData;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public String getStats() {
        return "[{\"type\":\"outbound-rtp\",\"kind\":\"" + getKind() + "\",\"producerId\":\"" + id + "\"}]";
    }

    public void setFrameEncryptor(FrameEncryptor frameEncryptor) {
        this.frameEncryptor = frameEncryptor;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TRACKS.remove(id, track);
    }

    void transportClosed() {
        if (closed) {
            return;
        }
        close();
        if (listener != null) {
            listener.onTransportClose(this);
        }
    }
}
