// Stand-in for the media engine's ScreenCapturerAndroid (WebRTC API under com.oplus.ortc): keeps
// the projection permission result and its stop callback; while it captures it holds a virtual
// display of the capture size under the name it was given (released when capture stops), and
// frames are the plain frames of PlainCapturer. Moved to another display (setDisplayId), it
// captures that display: its frames take that display's size, until it is moved back to the
// default display.
package com.oplus.ortc;

import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.view.Display;

public class ScreenCapturerAndroid extends PlainCapturer {
    private final String virtualDisplayName;
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private int minFps;
    private VirtualDisplay virtualDisplay;
    private final Point sourceSize = new Point();

    public ScreenCapturerAndroid(String virtualDisplayName, Intent mediaProjectionPermissionResultData,
            MediaProjection.Callback mediaProjectionCallback) {
        this.virtualDisplayName = virtualDisplayName;
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
            MediaProjection.Callback mediaProjectionCallback) {
        this("ScreenCapture", mediaProjectionPermissionResultData, mediaProjectionCallback);
    }

    public void setMinFps(int minFps) {
        this.minFps = minFps;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        super.startCapture(width, height, framerate);
        if (virtualDisplay == null && applicationContext != null && width > 0 && height > 0) {
            DisplayManager displayManager = applicationContext.getSystemService(DisplayManager.class);
            virtualDisplay = displayManager.createVirtualDisplay(virtualDisplayName, width, height,
                    applicationContext.getResources().getDisplayMetrics().densityDpi, null, 0);
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        super.changeCaptureFormat(width, height, framerate);
        if (virtualDisplay != null && width > 0 && height > 0) {
            virtualDisplay.resize(width, height, applicationContext.getResources().getDisplayMetrics().densityDpi);
        }
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        super.stopCapture();
        releaseDisplay();
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        releaseDisplay();
    }

    @Override
    public synchronized void setDisplayId(int displayId) {
        super.setDisplayId(displayId);
        sourceSize.set(0, 0);
        if (applicationContext != null && displayId != Display.DEFAULT_DISPLAY) {
            Display display = applicationContext.getSystemService(DisplayManager.class).getDisplay(displayId);
            if (display != null) {
                display.getRealSize(sourceSize);
            }
        }
    }

    @Override
    protected int frameWidth() {
        return sourceSize.x > 0 ? sourceSize.x : width;
    }

    @Override
    protected int frameHeight() {
        return sourceSize.y > 0 ? sourceSize.y : height;
    }

    private void releaseDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
