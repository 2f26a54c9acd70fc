/*
 * Tracks the screen size used for screen capture as two pairs of fields. mRealVideoWidth and
 * mRealVideoHeight hold the full pixel size, swapped when the display is rotated 90 or 270
 * degrees. mVideoWidth and mVideoHeight hold that size scaled by mCapturerScaleFactor. The
 * constructor reads the fold-mode setting and fills both pairs: from the compact window manager on
 * folding devices, otherwise from the default display's real metrics, with the metrics as fallback
 * if the former throws. getUpdatedScreenSize recomputes the scaled pair and reports it only when
 * it changed, while getRotatedScreenSize returns the unscaled pair turned to the current rotation.
 */
package com.oplus.ortc.engine.utils;

import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.oplus.compactwindow.OplusCompactWindowManager;
import com.oplus.ortc.Logging;
import com.oplus.ortc.engine.video.OrtcVideoSource;

public class OrtcDisplayManager {
    public static final String TAG = "OrtcDisplayManager";
    /**
     * A missing setting reads as DEFAULT_FOLDING_MODE; any other stored value marks the device as
     * folding.
     */
    public static final String SETTINGS_GLOBAL_FOLD_MODE = "oplus_system_folding_mode";
    public static final int DEFAULT_FOLDING_MODE = -1;

    /**
     * Ordinals 0 to 3 line up with the Surface.ROTATION_0 to ROTATION_270 values returned by
     * Display.getRotation, which the rotation checks below rely on.
     */
    public enum DisplayRotation {
        INDEX_0,
        INDEX_90,
        INDEX_180,
        INDEX_270;
    }

    public class DisplayAttribute {
        public int mHeight;
        public int mRotation;
        public int mWidth;
    }

    public Context mContext;
    public final WindowManager mWindowManager;

    public int mRealVideoWidth = 0;
    public int mRealVideoHeight = 0;
    public int mVideoWidth = 0;
    public int mVideoHeight = 0;

    public boolean mIsFolding = false;

    /**
     * Default 0.8: a 1080x2400 portrait screen gives an 864x1920 scaled size after the int cast
     * truncates.
     */
    public float mCapturerScaleFactor = 0.8f;

    public OrtcDisplayManager(Context context) {
        mContext = context;
        int foldMode = Settings.Global.getInt(context.getContentResolver(), SETTINGS_GLOBAL_FOLD_MODE, DEFAULT_FOLDING_MODE);
        mIsFolding = !(foldMode == DEFAULT_FOLDING_MODE);
        Logging.d(TAG, "PCClient mIsFolding=" + mIsFolding);
        // mIsFolding and mWindowManager must both be set before initDisplaySize, which reads them;
        // the default scale factor applies here because updateScaleFactor can only run after
        // construction.
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initDisplaySize();
    }

    private void initRealDisplaySize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        // In a 90 or 270 rotation getRealMetrics reports landscape pixels, so the real pair is
        // stored swapped into the rotation-0 orientation while the scaled pair keeps the current
        // orientation.
        if (DisplayRotation.INDEX_90.ordinal() == rotation
            || DisplayRotation.INDEX_270.ordinal() == rotation) {
            mRealVideoHeight = displayMetrics.widthPixels;
            mRealVideoWidth = displayMetrics.heightPixels;
        } else {
            mRealVideoWidth = displayMetrics.widthPixels;
            mRealVideoHeight = displayMetrics.heightPixels;
        }

        mVideoWidth = (int) (displayMetrics.widthPixels * mCapturerScaleFactor);
        mVideoHeight = (int) (displayMetrics.heightPixels * mCapturerScaleFactor);
        Logging.i(TAG, "real videoWidth=" + mRealVideoWidth + ", videoHeight=" + mRealVideoHeight
                + ", mVideoWidth=" + mVideoWidth + ", mVideoHeight=" + mVideoHeight
                + ", rotation=" + rotation);
    }

    private void updateFromRealDisplaySize() {
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        if (DisplayRotation.INDEX_90.ordinal() == rotation
                || DisplayRotation.INDEX_270.ordinal() == rotation) {
            // Rebuilds the scaled pair from the stored real pair without re-reading metrics: with
            // a real pair of 1080x2400 and rotation 90, it becomes 1920x864.
            mVideoWidth = (int) (mRealVideoHeight * mCapturerScaleFactor);
            mVideoHeight = (int) (mRealVideoWidth * mCapturerScaleFactor);
        } else {
            mVideoWidth = (int) (mRealVideoWidth * mCapturerScaleFactor);
            mVideoHeight = (int) (mRealVideoHeight * mCapturerScaleFactor);
        }
    }

    public void initDisplaySize() {
        if (mIsFolding) {
            getFullScreenDisplaySize();
        } else {
            initRealDisplaySize();
        }
    }

    /**
     * Only stores the factor; sizes change on the next initDisplaySize, getFullScreenDisplaySize
     * or getUpdatedScreenSize call.
     */
    public void updateScaleFactor(float factor) {
        mCapturerScaleFactor = factor;
    }

    public void getFullScreenDisplaySize() {
        if (!mIsFolding) {
            return;
        }

        try {
            // Fetch full screen resolution from framework
            Point size = OplusCompactWindowManager.getInstance().getRealSize();
            // The scaled pair is taken from size as returned, without a rotation swap, while the
            // real pair is swapped for 90 and 270 as in initRealDisplaySize.
            mVideoWidth = (int) (size.x * mCapturerScaleFactor);
            mVideoHeight = (int) (size.y * mCapturerScaleFactor);
            int rotation = mWindowManager.getDefaultDisplay().getRotation();
            if (DisplayRotation.INDEX_90.ordinal() == rotation
                    || DisplayRotation.INDEX_270.ordinal() == rotation) {
                mRealVideoHeight = size.x;
                mRealVideoWidth = size.y;
            } else {
                mRealVideoWidth = size.x;
                mRealVideoHeight = size.y;
            }
            Logging.d(TAG, "getFullScreenDisplaySize videoWidth=" + mVideoWidth + ", videoHeight=" + mVideoHeight);
        } catch (Exception e) {
            Logging.w(TAG, "getFullScreenDisplaySize exception happened :" + e);
            // Any exception, including one from the framework lookup, falls back to the display
            // metrics path.
            initRealDisplaySize();
        }
    }

    public OrtcVideoSource.Attributes getUpdatedScreenSize() {
        // The previous scaled size is saved so that a change can be detected after recomputing.
        int lastVideoWidth = mVideoWidth;
        int lastVideoHeight = mVideoHeight;
        if (mIsFolding) {
            getFullScreenDisplaySize();
        } else {
            updateFromRealDisplaySize();
        }

        Logging.i(TAG, "getUpdatedScreenSize lastVideoWidth=" + lastVideoWidth + ", lastVideoHeight=" + lastVideoHeight
                + ", mVideoWidth=" + mVideoWidth + ", mVideoHeight=" + mVideoHeight);

        // Returns new attributes only on a change, for example 864x1920 becoming 1920x864 after
        // rotating to 90; null means the size is unchanged.
        if (mVideoWidth != lastVideoWidth || mVideoHeight != lastVideoHeight) {
            OrtcVideoSource.Attributes attributes = new OrtcVideoSource.Attributes();
            attributes.mWidth = mVideoWidth;
            attributes.mHeight = mVideoHeight;
            return attributes;
        }

        return null;
    }

    public OrtcVideoSource.Attributes getRotatedScreenSize() {
        int width = mRealVideoWidth;
        int height = mRealVideoHeight;

        // Turns the unscaled real pair to the current rotation, so rotation 90 with a real pair of
        // 1080x2400 gives 2400x1080.
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        if (DisplayRotation.INDEX_90.ordinal() == rotation
                || DisplayRotation.INDEX_270.ordinal() == rotation) {
            width = mRealVideoHeight;
            height = mRealVideoWidth;
        }
        OrtcVideoSource.Attributes attributes = new OrtcVideoSource.Attributes();
        attributes.mWidth = width;
        attributes.mHeight = height;
        return attributes;
    }
}
