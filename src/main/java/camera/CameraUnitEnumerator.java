package camera;

import android.content.Context;

import app.room.client.core.video.camera.CameraUnitCapturer;

import com.oplus.ortc.Camera2Enumerator;
import com.oplus.ortc.CameraVideoCapturer;

/**
 * Lists the cameras as Camera2 does and makes camera-unit capturers, which add AI night video and
 * stabilization on the back camera and face beauty on the front camera.
 */
public class CameraUnitEnumerator extends Camera2Enumerator {

    public CameraUnitEnumerator(Context context) {
        super(context);
    }

    private boolean hasCamera(boolean front) {
        for (String name : getDeviceNames()) {
            if (front ? isFrontFacing(name) : isBackFacing(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAiNightVideoSupported() {
        return hasCamera(false);
    }

    public boolean isStabilizationSupported() {
        return hasCamera(false);
    }

    public boolean isFaceBeautySupported() {
        return hasCamera(true);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraUnitCapturer(super.createCapturer(deviceName, eventsHandler));
    }
}
