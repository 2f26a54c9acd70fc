// Stand-in for the media engine's SurfaceTextureHelper (WebRTC API under com.oplus.ortc): the
// capture thread and the rotation stamped on captured frames. No GL texture exists here.
package com.oplus.ortc;

import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {
    private final HandlerThread thread;
    private final Handler handler;
    private volatile int frameRotation;

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public Handler getHandler() {
        return handler;
    }

    public void setFrameRotation(int rotation) {
        frameRotation = rotation;
    }

    int getFrameRotation() {
        return frameRotation;
    }

    public void dispose() {
        thread.quitSafely();
    }
}
