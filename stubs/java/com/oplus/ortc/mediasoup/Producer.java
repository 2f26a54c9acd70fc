// Stand-in for the mediasoup client's Producer (the libmediasoupclient Android API under
// com.oplus.ortc.mediasoup): a sent track under the server's producer id. Producers live in a
// registry of this process so consumers of the same id get their frames; stats count what the track
// passed on.
package com.oplus.ortc.mediasoup;

import com.oplus.ortc.FrameEncryptor;
import com.oplus.ortc.MediaStreamTrack;
import com.oplus.ortc.VideoTrack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Producer {
    public interface Listener {
        void onTransportClose(Producer producer);
    }

    static final Map<String, MediaStreamTrack> TRACKS = new ConcurrentHashMap<>();
    /** Consumers made (the server offers a producer as it answers "produce") before their producer. */
    static final Map<String, List<Consumer>> WAITING = new HashMap<>();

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
            final List<Consumer> waiting;
            synchronized (TRACKS) {
                TRACKS.put(this.id, track);
                waiting = WAITING.remove(this.id);
            }
            if (waiting != null) {
                for (Consumer consumer : waiting) {
                    consumer.producerAppeared(track);
                }
            }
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

    /**
     * Pausing in this stub only sets the flag, unlike libmediasoupclient, where pausing also stops
     * the track from being sent.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * This stub returns a single outbound-rtp entry built from the track, unlike
     * libmediasoupclient, which returns the sender's full WebRTC stats report.
     */
    public String getStats() {
        final String sent = track instanceof VideoTrack ? "," + ((VideoTrack) track).rtpStats("packetsSent") : "";
        return "[{\"type\":\"outbound-rtp\",\"kind\":\"" + getKind() + "\",\"producerId\":\"" + id + "\"" + sent + "}]";
    }

    public void setFrameEncryptor(FrameEncryptor frameEncryptor) {
        this.frameEncryptor = frameEncryptor;
    }

    /**
     * Closing in this stub only drops the registry entry, unlike libmediasoupclient, where closing
     * also stops sending through the transport.
     */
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
