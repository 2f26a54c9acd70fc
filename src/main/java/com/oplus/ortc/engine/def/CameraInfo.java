/*
 * Holds one camera's id, whether it is virtual and which way it faces, in public final fields that
 * the constructor sets once and nothing changes afterwards.
 */
package com.oplus.ortc.engine.def;

import com.oplus.ortc.engine.video.OrtcVideoSource;

/**
 * A camera the device offers.
 */
public class CameraInfo {
    public final String mCameraId;
    public final boolean mIsVirtualCamera;
    public final OrtcVideoSource.CameraFacing mCameraFacing;

    public CameraInfo(String cameraId, boolean isVirtualCamera, OrtcVideoSource.CameraFacing cameraFacing) {
        mCameraId = cameraId;
        mIsVirtualCamera = isVirtualCamera;
        mCameraFacing = cameraFacing;
    }
}
