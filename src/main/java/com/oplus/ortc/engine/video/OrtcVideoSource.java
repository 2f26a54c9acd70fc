/*
 * Declares three enums and a holder of public fields with no methods: two ints for size, a frame
 * rate, two strings, a facing value and an Intent. Nothing here fills or checks the fields, so
 * readers must handle the nulls and zeros of an unset holder.
 */
package com.oplus.ortc.engine.video;

import android.content.Intent;

public class OrtcVideoSource {

    public enum Enumeratortype {
        Camera1,
        Camera2,
        CameraUnit,
    }

    public enum Type {
        CAMERA,
        SCREEN,
        FILE,
        VIRTUAL,
    }

    public enum CameraFacing {
        FRONT,
        BACK,
        EXTERNAL
    }

    public static class Attributes {
        public int mWidth;
        public int mHeight;
        public int mFrameRate;
        public String mCameraId;
        public String mFilePath;
        public CameraFacing mCameraFacing;
        public Intent mMediaProjectionIntent;
    }
}
