/*
 * Renders a preview through AssistanceTextureViewRender and takes its measured size from its
 * layout params or from CurrentState's ball dimensions. It stores a preview size that
 * setPreviewSize updates and logs. That size is saved and restored in a Bundle that wraps the
 * parent state. The class also exposes the parent's frame width, height and rotation.
 */
package com.coloros.sharescreen.floatwindow.widget

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.ViewGroup

import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.statemanager.biz.state.CurrentState
import com.oplus.ortc.assistance.ui.AssistanceTextureViewRender

class FloatPreviewTextureView : AssistanceTextureViewRender{
    /**
     * Either constructor sets these to the display size; they become -1 only when a restored
     * Bundle lacks these keys.
     */
    private var previewWidth: Int = -1
    private var previewHeight: Int = -1

    companion object{
        private const val TAG = "FloatPreviewTextureView"
    }
    /**
     * Both constructors run the same setup, so a change to one must be made in the other too.
     */
    constructor(context: Context) : super(context){
        val screenSize = ScreenSizeUtils.getDisplaySize(context)
        previewWidth = screenSize.x
        previewHeight = screenSize.y
        setOpaque(false)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs){
        val screenSize = ScreenSizeUtils.getDisplaySize(context)
        previewWidth = screenSize.x
        previewHeight = screenSize.y
        setOpaque(false)
    }

    /**
     * Set its size according to the given preview size.
     *
     * This method requests a new layout when the size changes.
     *
     * @param previewWidth the preview width
     * @param previewHeight the preview height.
     */
    fun setPreviewSize(previewWidth: Int, previewHeight: Int) {
        var needLayout = false
        if(previewWidth != this.previewWidth){
            this.previewWidth = previewWidth
            needLayout = true
        }

        if(previewHeight != this.previewHeight){
            this.previewHeight = previewHeight
            needLayout = true
        }
        // Logs the requested values and whether a layout will be requested.
        LogUtils.debug(TAG, "setPreviewSize $previewWidth $previewHeight $needLayout")
        if(needLayout){
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // When needToScale() is false, the measure specs are ignored and the view takes
        // CurrentState.ballWidth by ballHeight.
        if(!needToScale()){
            val currentState = CurrentState
            setMeasuredDimension(currentState.ballWidth, currentState.ballHeight)
            return
        }

        val params: ViewGroup.LayoutParams = layoutParams
        val width: Int = params.width
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so they fall back to the ball
        // size, just as a zero width does.
        if (width <= 0) {
            val currentState = CurrentState
            setMeasuredDimension(currentState.ballWidth, currentState.ballHeight)
        } else {
            // A positive width is used together with params.height as given, without checking the
            // parent's measure specs.
            setMeasuredDimension(width, params.height)
        }
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        var superState = parcelable
        if (parcelable is Bundle) {
            // The parent state is stored under super_data, matching onSaveInstanceState, so it is
            // unwrapped before the superclass restores it.
            superState = parcelable.getParcelable<Parcelable>("super_data")
            previewWidth = parcelable.getInt("preview_width", -1)
            previewHeight = parcelable.getInt("preview_height", -1)
        }
        LogUtils.debug(TAG, "restore state, previewWidth:$previewWidth, previewHeight:$previewHeight")
        super.onRestoreInstanceState(superState)
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val bundle = Bundle()
        bundle.putParcelable("super_data", superState)
        bundle.putInt("preview_width", previewWidth)
        bundle.putInt("preview_height", previewHeight)
        LogUtils.debug(TAG, "save state, previewWidth:$previewWidth, previewHeight:$previewHeight")
        return bundle
    }

    /**
     * These getters expose the parent's mFrameWidth, mFrameHeight and mFrameRotation fields to
     * callers.
     */
    fun getRotationChangedWidth() = mFrameWidth

    fun getRotationChangedHeight() = mFrameHeight

    fun getFrameRotation() = mFrameRotation
}
