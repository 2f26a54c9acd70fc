// Part of the media-engine stand-in (WebRTC API under com.oplus.ortc): the camera capturer the
// enumerators make. It reports opening and first frame to its events handler and switches by name
// among the enumerator's devices; capture is the plain capture of PlainCapturer.
package com.oplus.ortc;

import java.util.Arrays;

class PlainCameraCapturer extends PlainCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;

    PlainCameraCapturer(CameraEnumerator enumerator, String cameraName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        super.startCapture(width, height, framerate);
        if (eventsHandler != null) {
            eventsHandler.onFirstFrameAvailable();
        }
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        final boolean wasCapturing = capturing;
        super.stopCapture();
        if (wasCapturing && eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
        if (!Arrays.asList(enumerator.getDeviceNames()).contains(cameraName)) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("Attempted to switch to unknown camera device " + cameraName);
            }
            return;
        }
        synchronized (this) {
            this.cameraName = cameraName;
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
