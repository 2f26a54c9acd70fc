/*
 * Extends TextureViewRenderer in two ways. It can turn a Bitmap into an I420 VideoFrame, either
 * from the view's current contents (captureOneFrame) or from a caller's bitmap that is then drawn
 * through onFrame (renderBitmap). It can also override measurement on folding large screens so
 * that a frame turned by 90 or 270 degrees is sized to the display. foldingBigScreen and
 * frameResolutionChanged set the state that needToScale reads during onMeasure. The conversion
 * runs per pixel in Java, using the integer form of the Y/U/V formulas written above its loop.
 */
package com.oplus.ortc.assistance.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.core.math.MathUtils;

import com.oplus.ortc.JavaI420Buffer;
import com.oplus.ortc.Logging;
import com.oplus.ortc.TextureViewRenderer;
import com.oplus.ortc.VideoFrame;
import com.oplus.ortc.YuvHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Texture view.
 * <p>Provide capture screen to bitmap api.</p>
 */
public class AssistanceTextureViewRender extends TextureViewRenderer {

    private static final String TAG = "AssistanceTextureViewRender";
    private static final int CLAMP_LUMA_MIN = 16;
    private static final int CLAMP_LUMA_MAX = 256;
    private static final int CLAMP_CHROMA_MIN = 0;
    private static final int CLAMP_CHROMA_MAX = 256;
    private static final int ROTATION_90 = 90;
    private static final int ROTATION_270 = 270;

    /**
     * Set the first time frameResolutionChanged sees a new rotation; nothing in this class clears
     * it again.
     */
    private boolean mRotationChanged = false;
    /**
     * -1 means no resolution has been reported yet, and needToScale returns false until one is.
     */
    public int mFrameWidth = -1;
    public int mFrameHeight = -1;
    public int mFrameRotation = 0;
    private boolean mFoldingBigScreen = false;

    public AssistanceTextureViewRender(Context context) {
        super(context);
    }

    private VideoFrame.Buffer copyArgbToI420(ByteBuffer src, int strideArgb, int heightArgb,
                                             int width, int height) {
        if (strideArgb % 2 != 0) {
            throw new AssertionError("strice should align 2:" + strideArgb);
        }

        Logging.d(TAG, "copyRgbaToI420, (" + width + "*" + height + ")");
        final int strideY = strideArgb;
        final int strideUV = (strideY + 1) / 2;
        final int widthUV = (width + 1) / 2;
        final int heightUV = heightArgb % 2 == 0 ? (height + 1) / 2 : height / 2;
        VideoFrame.I420Buffer dst = JavaI420Buffer.allocate(width, height);
        YuvHelper.ABGRToI420(src, strideArgb * 2 * 2,
                dst.getDataY(), strideY,
                dst.getDataU(), strideUV,
                dst.getDataV(), strideUV,
                width, height);
        return dst;
    }

    private VideoFrame createVideoFrame(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // At least 2x2 is required so that trimming odd sizes still leaves a frame; a width of 3
        // becomes 2, but a width of 1 would become 0.
        if (width < 2 || height < 2) {
            throw new AssertionError("resolution should not be less than 2x2, (" + width + "x" + height + ")");
        }
        final int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        ByteBuffer src = ByteBuffer.allocate(argb.length * 4);
        src.order(ByteOrder.BIG_ENDIAN);
        src.asIntBuffer().put(argb);
        // for odd resolution, just force align, such as 1025x2049 -> 1024x2048
        final int w = width % 2 == 0 ? width : width - 1;
        final int h = height % 2 == 0 ? height : height - 1;
        // In 4:2:0 each chroma plane is a quarter of the luma plane: for 1024x2048, Y holds
        // 2,097,152 bytes and U and V hold 524,288 each.
        byte[] dataY = new byte[w * h];
        byte[] dataU = new byte[w * h / 4];
        byte[] dataV = new byte[w * h / 4];
        // 转换公式：
// R = 1.164(Y - 16) + 1.159(V - 128)
// G = 1.164(Y - 16) - 0.380(U - 128) - 0.813(V - 128)
// B = 1.164(Y – 16) + 2.018(U – 128)
// Y = 0.257R + 0.504G + 0.098B + 16
// U = -0.148R - 0.291G + 0.439B + 128
// V = 0.439R - 0.368G - 0.071B + 128
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int r, g, b;
                // The source index steps by the bitmap's full width, while the destination uses
                // the trimmed width, so on an odd width the last column is skipped.
                final int index = j * width + i;
                final int index_y = j * w + i;
                // getPixels yields 0xAARRGGBB ints; alpha is discarded.
                r = (argb[index] >> 16) & 0xFF;
                g = (argb[index] >> 8) & 0xFF;
                b = argb[index] & 0xFF;
                // For 8-bit RGB, Y spans 16 (black) to 235 (white): white gives (56100 + 128) >> 8
                // = 219, plus 16.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                dataY[index_y] = (byte) MathUtils.clamp(y, CLAMP_LUMA_MIN, CLAMP_LUMA_MAX);
                // Chroma is taken from the top-left pixel of each 2x2 block, not averaged over the
                // block.
                if (j % 2 == 0 && i % 2 == 0) {
                    final int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    final int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    // Evaluated as (j/2)*w/2 + i/2; w is even, so for j=4, i=6, w=1024 this is
                    // 2*1024/2 + 3 = 1027.
                    final int index_uv = j / 2 * w / 2 + i / 2;
                    dataU[index_uv] = (byte) MathUtils.clamp(u, CLAMP_CHROMA_MIN, CLAMP_CHROMA_MAX);
                    dataV[index_uv] = (byte) MathUtils.clamp(v, CLAMP_CHROMA_MIN, CLAMP_CHROMA_MAX);
                }

            }
        }

        // The frame uses the trimmed even size, and each plane is filled from offset 0 with the
        // whole array built above.
        VideoFrame.I420Buffer buffer = JavaI420Buffer.allocate(w, h);
        buffer.getDataY().put(dataY, 0, w * h);
        buffer.getDataU().put(dataU, 0, w * h / 2 / 2);
        buffer.getDataV().put(dataV, 0, w * h / 2 / 2);
        // Wrapped with zero rotation and timestamp.
        return new VideoFrame(buffer, 0, 0);
    }

    public VideoFrame captureOneFrame() {
        // TextureView.getBitmap returns the view's current contents at the view's size.
        Bitmap bitmap = getBitmap();
        return createVideoFrame(bitmap);
    }

    /**
     * 设置是否支持大屏折叠(主要是true).
     */
    public void foldingBigScreen(boolean enabled) {
        Logging.d(TAG, "foldingBigScreen: " + enabled);
        mFoldingBigScreen = enabled;
    }

    /**
     * 设置帧分辨率及旋转角度，用于判断是否需要对图形进行拉伸
     *
     * @param width    帧对应的宽度
     * @param height   帧对应的高度
     * @param rotation 帧的旋转角度
     */
    public void frameResolutionChanged(int width, int height, int rotation) {
        Logging.d(TAG, "width=" + width + ", height=" + height + ", rotation=" + rotation);
        // Because the initial rotation is 0, the first report of 90 or 270 marks the rotation as
        // changed; a report of 0 does not.
        if (mFrameRotation != rotation) {
            mFrameRotation = rotation;
            mRotationChanged = true;
        }
        mFrameWidth = width;
        mFrameHeight = height;
    }

    public boolean needToScale() {
        // Scaling applies only in folding mode and only after a rotation change has been seen.
        if (!mFoldingBigScreen || !mRotationChanged) return false;

        if (mFrameWidth == -1 || mFrameHeight == -1) {
            return false;
        }
        // Only quarter turns swap the frame's width and height, so only they need custom sizing.
        if (ROTATION_90 == mFrameRotation || ROTATION_270 == mFrameRotation) {
            return true;
        }

        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (needToScale()) {
            final int dispWidth = getDisplay().getWidth();
            final int dispHeight = getDisplay().getHeight();
            Logging.d(TAG, "onMeasure() dispWidth=" + dispWidth + ", dispHeight=" + dispHeight);

            // The scale fits the unrotated frame to the display and is then applied to the swapped
            // sides: a 1600x1200 frame on a 1200x1600 display gives scale 0.75, so the view is
            // measured at 900x1200.
            float scale = computeScale(mFrameWidth, mFrameHeight, dispWidth, dispHeight);

            final int scaleWidth = (int) (mFrameHeight * scale);
            final int scaleHeight = (int) (mFrameWidth * scale);
            Logging.d(TAG, "onMeasure() scaleWidth=" + scaleWidth + ", scaleHeight=" + scaleHeight + ", scale=" + scale);
            // Sets the size directly and ignores the parent's measure specs.
            setMeasuredDimension(scaleWidth, scaleHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Render bitmap to TextureView as i420 video.
     *
     * @param bitmap Bitmap.
     */
    public void renderBitmap(Bitmap bitmap) {
        VideoFrame videoFrame = createVideoFrame(bitmap);

        onFrame(videoFrame);

        // Drops the reference created by createVideoFrame once onFrame has received the frame.
        videoFrame.release();
    }

    public AssistanceTextureViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssistanceTextureViewRender(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AssistanceTextureViewRender(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the factor that fits the source inside the limit while keeping its aspect ratio,
     * picking the side that binds first. Any non-positive size logs a warning and returns 1.0.
     * Example: 1920x1080 inside 1080x2400 gives a source ratio of 1.78, above the limit ratio of
     * 0.45, so the scale is 1080/1920 = 0.5625.
     */
    public float computeScale(float srcWidth, float srcHeight,
                                     float limitWidth, float limitHeight) {
        float scale = 1.0f;

        if (srcWidth <= 0.0f || srcHeight <= 0.0f || limitWidth <= 0.0f || limitHeight <= 0.0f) {
            Logging.w(TAG, "srcWidth=" + srcWidth + ", srcHeight=" + srcHeight
                    + ", limitWidth=" + limitWidth + ", limitHeight=" + limitHeight);
        } else {
            float srcRatio = (srcWidth) / srcHeight;
            float limitRatio = (limitWidth) / limitHeight;
            scale = srcRatio > limitRatio ? (limitWidth) / srcWidth : (limitHeight) / srcHeight;
        }

        return scale;
    }
}
