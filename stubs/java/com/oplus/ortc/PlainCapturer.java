// Part of the media-engine stand-in (WebRTC API under com.oplus.ortc): what the capturers share.
// Capturing reports start and stop to the observer and hands it one plain black frame of the
// requested size on each start or format change; no camera, screen or file is read.
package com.oplus.ortc;

import android.content.Context;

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
        deliverFrame();
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (!capturing) {
            return;
        }
        capturing = false;
        if (capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        deliverFrame();
    }

    @Override
    public synchronized void dispose() {
        capturing = false;
    }

    @Override
    public synchronized void pauseCapture(boolean pause) {
        paused = pause;
        if (!pause) {
            deliverFrame();
        }
    }

    @Override
    public void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    protected void deliverFrame() {
        if (!capturing || paused || capturerObserver == null || width <= 0 || height <= 0) {
            return;
        }
        final int rotation = surfaceTextureHelper != null ? surfaceTextureHelper.getFrameRotation() : 0;
        final VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(width, height),
                rotation % 90 == 0 ? rotation : 0, System.nanoTime());
        capturerObserver.onFrameCaptured(frame);
        frame.release();
    }
}
