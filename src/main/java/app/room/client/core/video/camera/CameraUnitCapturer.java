/*
 * Wraps another camera capturer and forwards each capture call to it unchanged, while keeping its
 * own settings object for the camera unit. A setting change goes through applySetting, which moves
 * the shared state from IDLE to CONFIGURING under the object's lock, runs the change outside the
 * lock, sets the state back to IDLE and only then calls the handler. A change that arrives while
 * another is running is turned away with an error callback; it does not wait. isScreencast reports
 * false without asking the wrapped capturer.
 */
package app.room.client.core.video.camera;

import android.content.Context;

import camera.CameraSettings;

import com.oplus.ortc.CapturerObserver;
import com.oplus.ortc.CameraVideoCapturer;
import com.oplus.ortc.SurfaceTextureHelper;

/**
 * A camera capturer with the camera unit's settings: AI night video, stabilization and face
 * beauty. Capture itself is the wrapped camera capturer's. One setting change runs at a time; its
 * result goes to the change handler.
 */
public class CameraUnitCapturer implements CameraVideoCapturer {

    public enum CameraUnitConfig {
        AI_NIGHT_VIDEO,
        STABILIZATION,
    }

    public enum CameraUnitState {
        IDLE,
        CONFIGURING,
    }

    public interface CameraUnitChangeHandler {
        void onCameraUnitChangeDone(CameraUnitConfig config);

        void onCameraUnitChangeError(CameraUnitConfig config, String errorMessage);
    }

    public static final String STABILIZATION_ON = "video_stabilization";
    public static final String STABILIZATION_OFF = "no_stabilization";

    private final CameraVideoCapturer mCapturer;
    private final CameraSettings mSettings = new CameraSettings();
    /**
     * Guarded by this object's lock. It is written only in applySetting and read through
     * getCameraUnitState.
     */
    private CameraUnitState mState = CameraUnitState.IDLE;
    private int mFaceBeautyLevel;

    public CameraUnitCapturer(CameraVideoCapturer capturer) {
        mCapturer = capturer;
    }

    public synchronized CameraUnitState getCameraUnitState() {
        return mState;
    }

    /**
     * Hands out the same settings object that the change lambdas write to, so a caller sees every
     * later change.
     */
    public CameraSettings getCameraUnitSettings() {
        return mSettings;
    }

    public void setAiNightVideo(CameraUnitChangeHandler handler, boolean enable) {
        applySetting(handler, CameraUnitConfig.AI_NIGHT_VIDEO, () -> mSettings.setEnabled(enable));
    }

    public void setStabilization(CameraUnitChangeHandler handler, boolean enable) {
        // The flag becomes one of the two stabilization strings before it is stored.
        applySetting(handler, CameraUnitConfig.STABILIZATION,
                () -> mSettings.setStabilization(enable ? STABILIZATION_ON : STABILIZATION_OFF));
    }

    private void applySetting(CameraUnitChangeHandler handler, CameraUnitConfig config, Runnable change) {
        synchronized (this) {
            // A change that is already running makes this call fail at once: the handler gets the
            // error and the state stays CONFIGURING for the running change.
            if (mState != CameraUnitState.IDLE) {
                if (handler != null) {
                    handler.onCameraUnitChangeError(config, "a camera config change is in progress");
                }
                return;
            }
            mState = CameraUnitState.CONFIGURING;
        }
        // The change runs without the lock, so getCameraUnitState can still answer meanwhile and
        // reports CONFIGURING.
        change.run();
        synchronized (this) {
            mState = CameraUnitState.IDLE;
        }
        // The handler is called after the state is back to IDLE, so it can start the next change
        // from inside the callback.
        if (handler != null) {
            handler.onCameraUnitChangeDone(config);
        }
    }

    public synchronized void setFaceBeautyLevel(int level) {
        mFaceBeautyLevel = level;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
        mCapturer.switchCamera(switchEventsHandler, cameraName);
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver) {
        mCapturer.initialize(surfaceTextureHelper, applicationContext, capturerObserver);
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        mCapturer.startCapture(width, height, framerate);
    }

    @Override
    public void stopCapture() throws InterruptedException {
        mCapturer.stopCapture();
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        mCapturer.changeCaptureFormat(width, height, framerate);
    }

    @Override
    public void dispose() {
        mCapturer.dispose();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void pauseCapture(boolean pause) {
        mCapturer.pauseCapture(pause);
    }

    @Override
    public void setDisplayId(int displayId) {
        mCapturer.setDisplayId(displayId);
    }
}
