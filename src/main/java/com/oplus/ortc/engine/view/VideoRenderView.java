/*
 * Extends the texture-view renderer with an init and release guard, resolution tracking and two
 * optional callbacks. The parent draws each frame first. Then the frame's rotated size is compared
 * with the last one, and the resolution listener is told of any change. When a frame listener is
 * set, the frame is also converted into a rotated, packed I420 byte array and handed over on the
 * thread that delivered the frame. A second init without a release in between is ignored, and so
 * is a release before any init.
 */
package com.oplus.ortc.engine.view;

import android.content.Context;
import android.util.AttributeSet;

import com.oplus.ortc.EglBase;
import com.oplus.ortc.Logging;
import com.oplus.ortc.RendererCommon;
import com.oplus.ortc.TextureViewRenderer;
import com.oplus.ortc.VideoFrame;
import com.oplus.ortc.YuvHelper;
import com.oplus.ortc.engine.def.OrtcVideoFrame;

import java.nio.ByteBuffer;

public class VideoRenderView extends TextureViewRenderer {

    public static final String TAG = "VideoRenderView";
    public static final int BITS_PER_BYTE = 8;
    /**
     * I420 stores a full-size Y plane plus quarter-size U and V planes, so a 640x480 frame needs
     * 640*480*12/8 = 460800 bytes.
     */
    public static final int I420_BITS_PER_PIXEL = 12;
    /**
     * -1 guarantees the first frame counts as a change and fires the resolution callback; until
     * then getVideoResolution returns "-1 x -1".
     */
    public int mLastWidth = -1;
    public int mLastHeight = -1;

    /**
     * Set by init and cleared by release, so an init and release pair can be repeated on the same
     * view.
     */
    public boolean mHasInitialized = false;

    public interface FrameResolutionListener {
        void onFrameResolutionChanged(int width, int height);
    }

    public interface FrameReceivedListener {
        void onFrameReceived(OrtcVideoFrame frameData);
    }

    public FrameResolutionListener mFrameResolutionListener = null;
    public FrameReceivedListener mFrameReceivedListener = null;

    public VideoRenderView(Context context) {
        super(context);
    }

    public VideoRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoRenderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setFrameResolutionListener(FrameResolutionListener listener) {
        mFrameResolutionListener = listener;
    }

    public void setFrameReceivedListener(FrameReceivedListener listener) {
        mFrameReceivedListener = listener;
    }

    public String getVideoResolution() {
        return mLastWidth + " x " + mLastHeight;
    }

    public int getVideoFrameWidth() {
        return mLastWidth;
    }

    public int getVideoFrameHeight() {
        return mLastHeight;
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        if (mHasInitialized) {
            Logging.w(TAG, "init abort, has already initialized");
            return;
        }

        mHasInitialized = true;

        super.init(sharedContext, rendererEvents, configAttributes, drawer);
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        super.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        Logging.i(TAG, "onFrameResolutionChanged:" + videoWidth + "x" + videoHeight);
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        super.onFrame(videoFrame);
        // Rotated sizes are compared, so a change of rotation from 0 to 90 on an unchanged 640x480
        // buffer also counts as a resolution change.
        if (videoFrame.getRotatedWidth() != mLastWidth || videoFrame.getRotatedHeight() != mLastHeight) {
            Logging.d(TAG, "onFrame:"+videoFrame.getRotatedWidth()+"x"+videoFrame.getRotatedHeight()+", hashCode:"+hashCode());
            mLastWidth = videoFrame.getRotatedWidth();
            mLastHeight = videoFrame.getRotatedHeight();

            if (mFrameResolutionListener != null) {
                mFrameResolutionListener.onFrameResolutionChanged(videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight());
            } else {
                // The last size is stored anyway, so this error is logged once per change rather
                // than on every frame.
                Logging.e(TAG, "onFrame: mFrameResolutionListener is null when resolution changes");
            }
        }

        if (mFrameReceivedListener != null) {
            // Conversion allocates a direct buffer and a byte array for each frame, so it runs
            // only while a listener is attached.
            mFrameReceivedListener.onFrameReceived(getFrameDataFromVideoFrame(videoFrame));
        }
    }

    @Override
    public void release() {
        if (!mHasInitialized) {
            Logging.w(TAG, "release abort, not initialized");
            return;
        }

        Logging.d(TAG, "release hashCode:" + hashCode());

        super.release();

        // Cleared after the parent release so that a later init goes through again.
        mHasInitialized = false;

    }

    private OrtcVideoFrame getFrameDataFromVideoFrame(VideoFrame videoFrame) {
        VideoFrame.Buffer frameBuffer = videoFrame.getBuffer();

        int width = frameBuffer.getWidth();
        int height = frameBuffer.getHeight();
        int rotation = videoFrame.getRotation();

        // For 90 or 270 degrees the sides swap: a 640x480 buffer at rotation 90 gives frameWidth
        // 480 and frameHeight 640, and the byte count stays the same.
        int frameWidth = (0 == rotation % 180) ? width : height;
        int frameHeight = (0 == rotation % 180) ? height : width;

        // toI420 hands back a buffer that is released only after I420Rotate has copied its planes
        // out.
        VideoFrame.I420Buffer i420Buf = frameBuffer.toI420();
        int bufferSize = frameWidth * frameHeight * I420_BITS_PER_PIXEL / BITS_PER_BYTE;
        ByteBuffer i420Bytes = ByteBuffer.allocateDirect(bufferSize);
        YuvHelper.I420Rotate(i420Buf.getDataY(), i420Buf.getStrideY(), i420Buf.getDataU(), i420Buf.getStrideU(),
                i420Buf.getDataV(), i420Buf.getStrideV(), i420Bytes, i420Buf.getWidth(), i420Buf.getHeight(), rotation);

        i420Buf.release();

        byte[] i420ByteArray = new byte[bufferSize];
        // The buffer position is rewound to the start so the whole buffer can be read into the
        // array.
        i420Bytes.rewind();
        i420Bytes.get(i420ByteArray, 0, bufferSize);

        OrtcVideoFrame frameData = new OrtcVideoFrame();
        frameData.buffer = i420ByteArray;
        // width and height describe the unrotated buffer, while the bytes are already rotated, so
        // for 90 or 270 degrees the data is laid out with the sides swapped.
        frameData.width = width;
        frameData.height = height;
        frameData.rotation = rotation;

        return frameData;
    }
}
