// Stand-in for the media engine's VideoCapturer (WebRTC API under com.oplus.ortc, with the vendor's
// pauseCapture and setDisplayId).
package com.oplus.ortc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();

    boolean isScreencast();

    void pauseCapture(boolean pause);

    void setDisplayId(int displayId);
}
