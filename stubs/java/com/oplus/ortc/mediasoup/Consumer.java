// Stand-in for the mediasoup client's Consumer (the libmediasoupclient Android API under
// com.oplus.ortc.mediasoup): a received track; when the producer of that id was produced in this
// process (now or later), its video frames reach this consumer's track while the consumer is not
// paused; stats count what reached it.
package com.oplus.ortc.mediasoup;

import com.oplus.ortc.FrameDecryptor;
import com.oplus.ortc.MediaStreamTrack;
import com.oplus.ortc.RemoteTracks;
import com.oplus.ortc.VideoTrack;

public class Consumer {
    public interface Listener {
        void onTransportClose(Consumer consumer);
    }

    private final Listener listener;
    private final String id;
    private final String producerId;
    private final String kind;
    private final String rtpParameters;
    private final String appData;
    private volatile MediaStreamTrack sentTrack;
    private final MediaStreamTrack track;
    private volatile boolean paused;
    private volatile boolean closed;
    private FrameDecryptor frameDecryptor;

    Consumer(Listener listener, String id, String producerId, String kind, String rtpParameters, String appData) {
        this.listener = listener;
        this.id = id;
        this.producerId = producerId;
        this.kind = kind;
        this.rtpParameters = rtpParameters;
        this.appData = appData == null ? "{}" : appData;
        synchronized (Producer.TRACKS) {
            this.sentTrack = producerId == null ? null : Producer.TRACKS.get(producerId);
            this.track = RemoteTracks.receive(sentTrack, kind, id);
            if (sentTrack == null && producerId != null) {
                Producer.WAITING.computeIfAbsent(producerId, key -> new java.util.ArrayList<>()).add(this);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getProducerId() {
        return producerId;
    }

    public String getKind() {
        return kind;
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
        track.setEnabled(false);
    }

    public void resume() {
        paused = false;
        track.setEnabled(true);
    }

    public String getStats() {
        // Stats are a single inbound-rtp entry built from the track's own frame counts, with frame
        // data only for video. libmediasoupclient instead returns the receiving peer connection's
        // full stats report.
        final String received = track instanceof VideoTrack ? "," + ((VideoTrack) track).rtpStats("packetsReceived") : "";
        return "[{\"type\":\"inbound-rtp\",\"kind\":\"" + kind + "\",\"consumerId\":\"" + id + "\"" + received + "}]";
    }

    public void setFrameDecryptor(FrameDecryptor frameDecryptor) {
        this.frameDecryptor = frameDecryptor;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        RemoteTracks.stop(sentTrack, track);
    }

    /** The producer of this consumer's id was made after it (see Producer.WAITING). */
    void producerAppeared(MediaStreamTrack sent) {
        if (!closed) {
            sentTrack = sent;
            RemoteTracks.feed(sent, track);
        }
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
