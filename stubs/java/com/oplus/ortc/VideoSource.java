// Stand-in for the media engine's VideoSource (WebRTC API under com.oplus.ortc): takes captured
// frames through its observer, through an optional processor, and hands them to its tracks.
package com.oplus.ortc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    private final boolean isScreencast;
    private final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile VideoProcessor videoProcessor;
    private volatile boolean capturerRunning;
    private int frameRate;
    private boolean compensation;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturerRunning = success;
            final VideoProcessor processor = videoProcessor;
            if (processor != null) {
                processor.onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            capturerRunning = false;
            final VideoProcessor processor = videoProcessor;
            if (processor != null) {
                processor.onCapturerStopped();
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            final VideoProcessor processor = videoProcessor;
            if (processor != null) {
                processor.onFrameCaptured(frame);
            } else {
                // Frames go to the tracks unchanged, whereas WebRTC's source first adapts them to
                // the requested output format, which can crop, scale or drop them.
                deliver(frame);
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    private void deliver(VideoFrame frame) {
        for (VideoTrack track : tracks) {
            track.deliver(frame);
        }
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void setVideoProcessor(VideoProcessor processor) {
        // The old processor is only detached here, whereas WebRTC also calls its onCapturerStopped
        // while the capturer runs.
        if (videoProcessor != null) {
            videoProcessor.setSink(null);
        }
        videoProcessor = processor;
        if (processor != null) {
            processor.setSink(this::deliver);
            if (capturerRunning) {
                processor.onCapturerStarted(true);
            }
        }
    }

    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void enableCompensation(boolean enable) {
        compensation = enable;
    }

    public void dispose() {
        setVideoProcessor(null);
        tracks.clear();
    }
}
