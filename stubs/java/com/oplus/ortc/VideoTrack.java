// Stand-in for the media engine's VideoTrack (WebRTC API under com.oplus.ortc): passes each frame
// it is given to its sinks while enabled, and counts what it passes on (for the stand-ins' stats).
package com.oplus.ortc;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private final ArrayDeque<Long> lastSecond = new ArrayDeque<>();
    private long frames;
    private int frameWidth;
    private int frameHeight;

    VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    public void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        sinks.addIfAbsent(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        if (!enabled() || isDisposed()) {
            return;
        }
        synchronized (lastSecond) {
            lastSecond.addLast(System.currentTimeMillis());
            frames++;
            frameWidth = frame.getBuffer().getWidth();
            frameHeight = frame.getBuffer().getHeight();
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }

    /** Frames passed on in the last second. */
    public int framesPerSecond() {
        synchronized (lastSecond) {
            final long now = System.currentTimeMillis();
            while (!lastSecond.isEmpty() && now - lastSecond.peekFirst() > 1000) {
                lastSecond.removeFirst();
            }
            return lastSecond.size();
        }
    }

    /**
     * The stats members of an RTP stream for what this track passed on: frames of the last second,
     * the last frame's size and frames in all (one packet each here).
     */
    public String rtpStats(String packetsName) {
        synchronized (lastSecond) {
            return "\"framesPerSecond\":" + framesPerSecond() + ",\"frameWidth\":" + frameWidth
                    + ",\"frameHeight\":" + frameHeight + ",\"" + packetsName + "\":" + frames;
        }
    }

    /** The same as goog stats values of a report: frame rate and size, sent or received. */
    StatsReport.Value[] googStats(String direction) {
        synchronized (lastSecond) {
            return new StatsReport.Value[] {
                new StatsReport.Value("googFrameRate" + direction, String.valueOf(framesPerSecond())),
                new StatsReport.Value("googFrameWidth" + direction, String.valueOf(frameWidth)),
                new StatsReport.Value("googFrameHeight" + direction, String.valueOf(frameHeight)),
            };
        }
    }

    @Override
    public void dispose() {
        sinks.clear();
        super.dispose();
    }
}
