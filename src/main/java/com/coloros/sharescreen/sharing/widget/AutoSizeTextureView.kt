/*
 * A TextureView renderer that sizes itself to fit either a preview size or an inherited frame size
 * into the space it is given. onMeasure takes one of three paths. When needToScale() is false, it
 * scales previewWidth/previewHeight into the measure spec, removing side margins if
 * needReduceMargin is set. When scaling is needed and layoutParams.width is not positive, it
 * measures from the scaled frame size chosen by fullMode. Otherwise it uses the layout params as
 * they are. Both constructors call initSizes, and the preview size survives view recreation
 * through a Bundle.
 */
package com.coloros.sharescreen.sharing.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.utils.AudioStateUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.oplus.ortc.assistance.ui.AssistanceTextureViewRender
import kotlin.math.min

/**
 * 名字已经表明，这是一个会动态调整大小的视图，其主要的目标在于：
 * 1. 接收宽高
 * 2. 在有限的空间内，将视图调整到合适的宽高
 */
@SuppressLint("ViewConstructor")
class AutoSizeTextureView : AssistanceTextureViewRender {

    /**
     * Read-only view of the inherited mFrameRotation.
     */
    val frameRotation: Int
        get() = mFrameRotation

    /**
     * 全屏与否标志
     */
    var fullMode = false

    /**
     * 页边距尺寸， 单位：像素
     */
    private var mMargin = 0

    /**
     * 预览区域边界值
     */
    private var mReservedHeight = 0

    /**
     * 当前宽度
     */
    private var previewWidth = -1

    /**
     * 当前高度
     */
    private var previewHeight = -1

    /**
     * 是否需要减去边距
     */
    var needReduceMargin = true

    constructor(context: Context) : super(context) {
        initSizes()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initSizes()
    }

    /**
     * calculate the scale according to the screen size and frame size.
     *
     * @param srcWidth        src width before this method
     * @param srcHeight       src height before this method
     * @param dstWidth        dstWidth dst width of the target screen
     * @param dstHeight       dstHeight dst height of the target screen
     * @return scale
     */
    private fun calculateScale(
        srcWidth: Float,
        srcHeight: Float,
        dstWidth: Float,
        dstHeight: Float
    ): Float {
        LogUtils.debug(TAG, "calculateScale() $srcWidth $srcHeight $dstWidth $dstHeight")
        // Any non-positive dimension would give a zero, infinite or negative ratio, so the scale
        // falls back to 1.
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            return 1f
        }
        // The smaller ratio keeps the whole source inside the target with its aspect ratio kept.
        // For example, 1080x1920 into 1080x1800 gives min(1.0, 0.9375) = 0.9375.
        return min(dstWidth / srcWidth, dstHeight / srcHeight)
    }

    /**
     * For example, with fit false, a 1080x2400 display and 600 px reserved, the target is
     * 1080x1800. A 1080x1920 frame then gets 0.9375 × 0.9 = 0.84375, which makes the scaled size
     * 911x1620.
     */
    private fun getFitScale(fit: Boolean): Float {
        val displaySize = ScreenSizeUtils.getDisplaySize(context)
        var height = mReservedHeight
        var bias = 0.9f
        if (fit) {
            height = 0
            bias = 1.0f
        }
        return calculateScale(
            mFrameWidth.toFloat(),
            mFrameHeight.toFloat(), displaySize.x.toFloat(),
            (displaySize.y - height).toFloat()
        ) * bias
    }

    /**
     * Returns -1 when no scaling applies; callers must treat that as "no size".
     */
    fun getScaledHeight(fit: Boolean): Int {
        if (needToScale()) {
            return (mFrameHeight * getFitScale(fit)).toInt()
        }
        return -1
    }

    fun getScaledWidth(fit: Boolean): Int {
        if (needToScale()) {
            return (mFrameWidth * getFitScale(fit)).toInt()
        }
        return -1
    }

    /**
     * Called from both constructors, after the property initializers, so the preview size starts
     * from ScreenSizeUtils' short/long screen size.
     */
    private fun initSizes() {
        if (previewWidth == -1 || previewHeight == -1) {
            val preview = ScreenSizeUtils.getShortLongSize(context)
            previewWidth = preview.x
            previewHeight = preview.y
        }
        // Non-opaque lets whatever is behind the view show through transparent pixels of the
        // texture.
        isOpaque = false
        mMargin = resources.getDimensionPixelOffset(R.dimen.common_margin)

        val actionBarHeight =
            resources.getDimensionPixelOffset(com.support.appcompat.R.dimen.core_toolbar_min_height)
        val top = resources.getDimensionPixelOffset(R.dimen.toolbar_margin_top)
        val bottom =
            resources.getDimensionPixelOffset(com.coloros.sharescreen.sharing.R.dimen.preview_activity_bottom_bar_height)
        val navigationBarHeight =
            resources.getDimensionPixelOffset(com.coloros.sharescreen.sharing.R.dimen.virtual_navigation_bar_height)

        val desiredHeight = actionBarHeight + top + bottom + navigationBarHeight
        // Adds the system bar heights on top of the layout dimensions to get the total vertical
        // space kept out of the non-fit preview.
        mReservedHeight = desiredHeight + AudioStateUtil.getStatusBarHeight(context) +
            AudioStateUtil.getNavigationBarHeight(context)
    }

    fun setPreviewSize(width: Int, height: Int) {
        var changed = false
        if (width != previewWidth) {
            previewWidth = width
            changed = true
        }
        if (height != previewHeight) {
            previewHeight = height
            changed = true
        }
        LogUtils.debug(TAG, "setPreviewSize() $previewWidth, $previewHeight, $changed")
        // A layout pass is requested only when a dimension actually changes, so repeating the same
        // size costs nothing.
        if (changed) {
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val layoutParams = layoutParams
        if (!needToScale()) {
            var maxWidth = MeasureSpec.getSize(widthMeasureSpec)
            if (needReduceMargin) maxWidth -= mMargin * 2
            val maxHeight = MeasureSpec.getSize(heightMeasureSpec)
            // Both dimensions use one scale factor, so the preview keeps its aspect ratio within
            // the width left after margins.
            val scale2: Float =
                ScreenSizeUtils.computeScale(
                    previewWidth.toFloat(),
                    previewHeight.toFloat(),
                    maxWidth.toFloat(),
                    maxHeight.toFloat()
                )
            val width = (previewWidth * scale2).toInt()
            val height = (previewHeight * scale2).toInt()
            setMeasuredDimension(width, height)
        } else if (layoutParams.width <= 0) {
            val height2 = getScaledHeight(fullMode)
            val width2 = getScaledWidth(fullMode)
            setMeasuredDimension(height2, width2)
        } else {
            setMeasuredDimension(layoutParams.width, layoutParams.height)
        }
    }

    /**
     * A non-Bundle state goes to super unchanged and leaves the preview size as it is. A Bundle
     * must be unwrapped under SUPER_STATE so super gets the state it saved.
     */
    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        var realSaveState = parcelable
        val isBundle = parcelable is Bundle
        if (isBundle) {
            realSaveState = (parcelable as Bundle).getParcelable<Parcelable>(SUPER_STATE)
        }
        if (isBundle) {
            val saveState = parcelable as Bundle
            previewWidth = saveState.getInt(PREVIEW_WIDTH, -1)
            previewHeight = saveState.getInt(PREVIEW_HEIGHT, -1)
        }
        LogUtils.debug(
            TAG,
            "restore state, previewWidth:$previewWidth, previewHeight:$previewHeight"
        )
        super.onRestoreInstanceState(realSaveState)
    }

    override fun onSaveInstanceState(): Parcelable? {
        // The superclass state is wrapped together with the preview size; onRestoreInstanceState
        // reads the same three keys back.
        val superData = super.onSaveInstanceState()
        val saveState = Bundle()
        saveState.putParcelable(SUPER_STATE, superData)
        saveState.putInt(PREVIEW_WIDTH, previewWidth)
        saveState.putInt(PREVIEW_HEIGHT, previewHeight)
        LogUtils.debug(
            TAG,
            "save state, previewWidth:$previewWidth, previewHeight:$previewHeight"
        )
        return saveState
    }

    /**
     * These surface callbacks only add logging around the superclass handling;
     * onSurfaceTextureUpdated adds nothing.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        super.onSurfaceTextureAvailable(surface, width, height)

        LogUtils.warn(TAG, "onSurfaceTextureAvailable() surface=$surface, $width, $height")

        LogUtils.warn(TAG, "onSurfaceTextureAvailable() surfaceTexture=$surfaceTexture")
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        LogUtils.warn(TAG, "onSurfaceTextureDestroyed() surface=$surface")

        return super.onSurfaceTextureDestroyed(surface)

    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        super.onSurfaceTextureSizeChanged(surface, width, height)

        LogUtils.warn(TAG, "onSurfaceTextureSizeChanged() surface=$surface, $width, $height")
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        super.onSurfaceTextureUpdated(surface)

    }

    companion object {
        private const val TAG = "AutoSizeTextureView"
        /**
         * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; changing one
         * breaks restoring state saved with the old key.
         */
        private const val SUPER_STATE = "super_data"
        private const val PREVIEW_WIDTH = "preview_width"
        private const val PREVIEW_HEIGHT = "preview_height"
    }
}
