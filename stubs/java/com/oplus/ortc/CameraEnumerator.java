// Stand-in for the media engine's CameraEnumerator (WebRTC API under com.oplus.ortc, with the
// vendor's isVirtualCamera).
package com.oplus.ortc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    boolean isVirtualCamera(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
