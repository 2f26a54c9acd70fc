// Part of the media-engine stand-in (WebRTC API under com.oplus.ortc): what the capturers share.
// Capturing reports start and stop to the observer and, while it captures and is not paused, hands
// it plain black frames of the requested size at the requested frame rate (from a timer thread);
// no camera, screen or file is read.
package com.oplus.ortc;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

abstract class PlainCapturer implements VideoCapturer {
    protected SurfaceTextureHelper surfaceTextureHelper;
    protected Context applicationContext;
    protected CapturerObserver capturerObserver;
    protected int width;
    protected int height;
    protected int framerate;
    protected boolean capturing;
    protected boolean paused;
    protected int displayId;
    private ScheduledExecutorService timer;
    private JavaI420Buffer buffer;

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.applicationContext = applicationContext;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
        paused = false;
        if (capturerObserver != null) {
            capturerObserver.onCapturerStarted(true);
        }
        schedule();
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (!capturing) {
            return;
        }
        capturing = false;
        stopTimer();
        if (capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        if (capturing) {
            schedule();
        }
    }

    @Override
    public synchronized void dispose() {
        capturing = false;
        stopTimer();
    }

    @Override
    public synchronized void pauseCapture(boolean pause) {
        paused = pause;
    }

    /** (Re)starts the frame timer at the current frame rate (30 when none was given). */
    private void schedule() {
        stopTimer();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "PlainCapturer");
            thread.setDaemon(true);
            return thread;
        });
        final long periodMs = 1000L / (framerate > 0 ? framerate : 30);
        timer.scheduleAtFixedRate(this::deliverFrame, 0, periodMs, TimeUnit.MILLISECONDS);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }

    @Override
    public void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    /** The size of the frames handed on: the requested one. */
    protected int frameWidth() {
        return width;
    }

    protected int frameHeight() {
        return height;
    }

    protected synchronized void deliverFrame() {
        if (!capturing || paused || capturerObserver == null || width <= 0 || height <= 0) {
            return;
        }
        final int rotation = surfaceTextureHelper != null ? surfaceTextureHelper.getFrameRotation() : 0;
        // One black buffer per size is handed on again (buffers here keep no count to release).
        if (buffer == null || buffer.getWidth() != frameWidth() || buffer.getHeight() != frameHeight()) {
            buffer = JavaI420Buffer.allocate(frameWidth(), frameHeight());
        }
        final VideoFrame frame = new VideoFrame(buffer,
                rotation % 90 == 0 ? rotation : 0, System.nanoTime());
        capturerObserver.onFrameCaptured(frame);
        frame.release();
    }
}
