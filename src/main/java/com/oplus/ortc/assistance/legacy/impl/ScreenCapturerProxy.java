/*
 * Stands in for a VideoCapturer that can be attached, swapped or dropped at any time, forwarding
 * each call to the current inner capturer when one is set. It records the arguments of initialize
 * and startCapture so that a capturer attached later through setCapturer can be initialized, given
 * the last format and started with them. mCapturerNeedToStart records whether a start is still
 * owed: initialize and stopCapture set it, and the first actual start clears it. Every method
 * except isScreencast is synchronized on the proxy, so attaching a capturer cannot interleave with
 * forwarded calls.
 */
package com.oplus.ortc.assistance.legacy.impl;

import android.content.Context;

import com.oplus.ortc.CapturerObserver;
import com.oplus.ortc.Logging;
import com.oplus.ortc.SurfaceTextureHelper;
import com.oplus.ortc.VideoCapturer;

public class ScreenCapturerProxy implements VideoCapturer {

    private static final String TAG = "ScreenCapturerProxy";
    private VideoCapturer mVideoCapturer;
    private CapturerObserver mCapturerObserver;
    private Context mContext;
    private SurfaceTextureHelper mSurfaceTextureHelper;
    /**
     * Stay zero until startCapture stores real values, so a capturer attached before any
     * startCapture is formatted and started at 0x0 and 0 fps.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mVideoFps = 0;
    private boolean mCapturerInitialized = false;
    /**
     * True while a start has been requested but not yet passed to an inner capturer; isRunning is
     * its negation when a capturer is present.
     */
    private boolean mCapturerNeedToStart = false;

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        if (mVideoCapturer != null) {
            mVideoCapturer.changeCaptureFormat(width, height, framerate);
        }
    }

    @Override
    public synchronized void dispose() {
        if (mVideoCapturer != null) {
            mVideoCapturer.dispose();
        }
    }

    @Override
    public synchronized void initialize(
            SurfaceTextureHelper surfaceTextureHelper,
            Context applicationContext,
            CapturerObserver capturerObserver) {
        mSurfaceTextureHelper = surfaceTextureHelper;
        mContext = applicationContext;
        mCapturerObserver = capturerObserver;
        mCapturerInitialized = true;
        mCapturerNeedToStart = true;
        if (mVideoCapturer != null) {
            mVideoCapturer.initialize(surfaceTextureHelper, applicationContext, capturerObserver);
        }
    }

    @Override
    public synchronized void pauseCapture(boolean pause) {
        if (mVideoCapturer != null) {
            mVideoCapturer.pauseCapture(pause);
        }
    }

    public synchronized void releaseCapturer() {
        // Only clears the reference; the former capturer is neither stopped nor disposed here.
        mVideoCapturer = null;
    }

    public synchronized void setCapturer(VideoCapturer capturer, boolean startImmediately) {
        if (capturer == null) {
            Logging.w(TAG, "capturer is null, return");
            return;
        }
        mVideoCapturer = capturer;
        // Replays the stored initialize arguments and the last recorded format, so a replacement
        // capturer resumes where the previous one was.
        if (mCapturerInitialized) {
            mVideoCapturer.initialize(mSurfaceTextureHelper, mContext, mCapturerObserver);
            mVideoCapturer.changeCaptureFormat(mVideoWidth, mVideoHeight, mVideoFps);
        }
        // Starts with the stored size and rate and clears the owed start, so a later startCapture
        // does not start it a second time.
        if (startImmediately && mCapturerNeedToStart) {
            capturer.startCapture(mVideoWidth, mVideoHeight, mVideoFps);
            mCapturerNeedToStart = false;
        }
    }

    @Override
    public synchronized void setDisplayId(int displayId) {
        if (mVideoCapturer != null) {
            mVideoCapturer.setDisplayId(displayId);
        }
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoFps = framerate;
        // Without an inner capturer, or once already started, only the stored format changes; it
        // is applied when setCapturer attaches a capturer.
        if (mVideoCapturer != null && mCapturerNeedToStart) {
            mVideoCapturer.changeCaptureFormat(width, height, framerate);
            mVideoCapturer.startCapture(mVideoWidth, mVideoHeight, mVideoFps);
            mCapturerNeedToStart = false;
        }
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (mVideoCapturer != null) {
            // The flag is set before stopping, so it is already true if stopCapture throws
            // InterruptedException, and the next startCapture starts again.
            mCapturerNeedToStart = true;
            mVideoCapturer.stopCapture();
        }
    }

    public synchronized boolean isRunning() {
        return mVideoCapturer != null
                && !mCapturerNeedToStart;
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
