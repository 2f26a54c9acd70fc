// Stand-in for the media engine's ScreenCapturerAndroid (WebRTC API under com.oplus.ortc): keeps
// the projection permission result and its stop callback; capture is the plain capture of
// PlainCapturer (no virtual display is made).
package com.oplus.ortc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid extends PlainCapturer {
    private final String virtualDisplayName;
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private int minFps;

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
    public boolean isScreencast() {
        return true;
    }
}
