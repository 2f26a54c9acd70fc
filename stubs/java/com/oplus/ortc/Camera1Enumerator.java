// Stand-in for the media engine's Camera1Enumerator (WebRTC API under com.oplus.ortc): lists the
// cameras android.hardware.Camera reports and makes plain camera capturers for them.
package com.oplus.ortc;

import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class Camera1Enumerator implements CameraEnumerator {
    private final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        // Names are bare indices here; WebRTC's names also state facing and orientation.
        final String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(i);
        }
        return names;
    }

    private int facing(String deviceName) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // A name that is no camera index gives false here; WebRTC throws
            // IllegalArgumentException.
            Camera.getCameraInfo(Integer.parseInt(deviceName), info);
        } catch (RuntimeException e) {
            return -1;
        }
        return info.facing;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public boolean isVirtualCamera(String deviceName) {
        return false;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new PlainCameraCapturer(this, deviceName, eventsHandler);
    }
}
