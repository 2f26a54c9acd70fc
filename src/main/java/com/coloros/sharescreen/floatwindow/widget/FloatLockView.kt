/*
 * Sizes a RelativeLayout either from a stored preview aspect ratio or from a fraction of a screen,
 * and keeps that preview size across instance-state save and restore. setPreviewSize updates the
 * stored size and requests a layout. onMeasure reads the stored size and passes exact dimensions
 * to the parent measure. The saved Bundle holds the parent state under its own key.
 */
package com.coloros.sharescreen.floatwindow.widget

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.floatwindow.FloatWindowApplication
import com.coloros.sharescreen.statemanager.biz.state.CurrentState

class FloatLockView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet
) : RelativeLayout(context, attributeSet) {
    /**
     * These start at -1, but init replaces them with the display size, so the first measure
     * already has a real ratio.
     */
    private var previewWidth: Int = -1
    private var previewHeight: Int = -1

    init {
        val screenSize = ScreenSizeUtils.getDisplaySize(context)
        previewWidth = screenSize.x
        previewHeight = screenSize.y
    }

    /**
     * Set its size according to the given preview size.
     *
     *
     * This method requests a new layout when the size changes.
     *
     * @param previewWidth the preview width
     * @param previewHeight the preview height.
     */
    fun setPreviewSize(previewWidth: Int, previewHeight: Int) {
        // A layout is requested only once even when both dimensions change, and not at all when
        // neither changes.
        var needLayout = false
        if (previewWidth != this.previewWidth) {
            this.previewWidth = previewWidth
            needLayout = true
        }
        if (previewHeight != this.previewHeight) {
            this.previewHeight = previewHeight
            needLayout = true
        }
        if (needLayout) {
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var view = this
        // A gone view uses the default measure, so no ratio math or CurrentState lookup runs.
        if (view.visibility == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val mode = View.MeasureSpec.getMode(widthMeasureSpec)
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height: Int
        if (mode == View.MeasureSpec.EXACTLY) {
            // Multiplying before dividing keeps integer precision: a width of 300 with a 1080x2400
            // preview gives 300*2400/1080 = 666.
            height = width * this.previewHeight / this.previewWidth
        } else {
            val currentState = CurrentState
            // Without an other-side resolution, the width is a fraction of this display: 0.225 of
            // 1080 is 243 on a phone, and the height 2400*243/1080 = 540 keeps the preview ratio.
            if (currentState.otherSideResolution.isBlank()) {
                val screenSize = ScreenSizeUtils.getDisplaySize(this.context)
                width = if (FoldStateUtil.isTablet()) (0.3f * screenSize.x.toFloat()).toInt() else (0.225f * screenSize.x.toFloat()).toInt()
                height = this.previewHeight * width / this.previewWidth
            } else {
                val otherSizeSize = ScreenSizeUtils.getScreenSize(FloatWindowApplication.appContext,
                        currentState.otherSideResolution)
                // With a resolution, both dimensions come from the other side's size scaled by
                // ScreenSizeUtils.getDensity() divided by CurrentState.scale, so the ratio follows
                // that screen and not the stored preview size.
                val density = ScreenSizeUtils.getDensity() / currentState.scale
                width = if (FoldStateUtil.isTablet()) (0.3f * otherSizeSize.x.toFloat() * density).toInt() else (0.225f * otherSizeSize.x.toFloat() * density).toInt()
                height = if (FoldStateUtil.isTablet()) (0.3f * otherSizeSize.y.toFloat() * density).toInt() else (0.225f * otherSizeSize.y.toFloat() * density).toInt()
            }
        }

        // Both results are passed as EXACTLY, so the layout and its children are measured at
        // exactly this size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        var superState = parcelable
        if (parcelable is Bundle) {
            superState = parcelable.getParcelable<Parcelable>("super_data")
            // If a key is missing, the value falls back to -1, the same value the fields hold
            // before init.
            previewWidth = parcelable.getInt("preview_width", -1)
            previewHeight = parcelable.getInt("preview_height", -1)
        }

        super.onRestoreInstanceState(superState)
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val bundle = Bundle()
        bundle.putParcelable("super_data", superState)
        bundle.putInt("preview_width", this.previewWidth)
        bundle.putInt("preview_height", this.previewHeight)
        return bundle
    }

}
