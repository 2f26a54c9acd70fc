/*
 * Hosts a floating screen-share preview: a shared texture view inside a texture layout, a lock
 * overlay with a tip text, and a tap that opens the full preview screen with a scale-up animation.
 * The texture is shared through FloatWindowManager.previewTexture, so addFloatTextureView either
 * reuses it or creates and publishes one, and setupPreview binds a renderer only to a texture this
 * view created. onMeasure sizes the texture layout first and then the lock view, using the frame
 * size that onFrameResolutionChanged hands to the preview. show, hide and showLockScreen run as
 * main-thread coroutines tied to a job that is cancelled on detach. startShowAnimation uses
 * animateState so it does not restart a fade that is already heading to the same alpha.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import com.coloros.sharescreen.common.extensions.startActivityFromControlCenter
import com.coloros.sharescreen.common.utils.Debouncer
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.floatwindow.R
import com.coloros.sharescreen.floatwindow.widget.FloatLockView
import com.coloros.sharescreen.floatwindow.widget.FloatPreviewTextureView
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.biz.state.CurrentState
import com.oplus.ortc.assistance.ui.AssistanceTextureViewRender

import kotlin.coroutines.CoroutineContext
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import assistance.applyFoldingRotation

class FloatPreviewView(context: Context, attributeSet: AttributeSet) : BaseFloatView(context, attributeSet),
    CoroutineScope {
    companion object {
        private const val TAG = "FloatPreviewView"
    }

    /**
     * Null until addFloatTextureView runs and cleared again in onDetachedFromWindow, so every use
     * goes through a safe call.
     */
    var preview: FloatPreviewTextureView? = null
        private set
    private var textureLayout: FrameLayout? = null
    var lockView: FloatLockView? = null
        private set
    private var lockText: TextView? = null
    private var animator: ObjectAnimator? = null
    private var animateState = 0 //animating状态，0:none,1:放大,2:缩小消失
    /**
     * True only when addFloatTextureView created the texture itself rather than reusing
     * FloatWindowManager.previewTexture; setupPreview binds a renderer only in that case.
     */
    private var ownsPreview = false

    override val edgeMargin: Int = context.resources.getDimensionPixelSize(R.dimen.float_view_edge_margin)

    /**
     * Main dispatcher plus job, so launched blocks touch views on the UI thread and stop running
     * once job is cancelled on detach; the getter reads job on each call, after it has been
     * initialised.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val job = Job()

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Starts fully transparent; show fades it in, and hide uses alpha > 0 to decide whether a
        // frame is worth saving.
        alpha = 0f
        textureLayout = findViewById(R.id.float_texture_layout)
        lockView = findViewById(R.id.float_lock_view)
        lockText = findViewById(R.id.lock_text)
        textureLayout?.let { layout ->
            setOnFloatClickListener(object : BaseFloatView.OnFloatClickListener {
                override fun onFloatClick() {
                    // Taps repeated within the debounce window, keyed by the texture layout id,
                    // are dropped so the preview screen is not launched twice.
                    if (Debouncer.isRepeatKeyClick(R.id.float_texture_layout)) {
                        return
                    }
                    val intent = Intent("sharescreen.intent.action.PREVIEW")
                    intent.setPackage(context.packageName)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    // The launch animation grows from a zero-size rect at the centre of the
                    // texture layout, e.g. a 200x300 layout starts at (100, 150).
                    val animation = ActivityOptions.makeScaleUpAnimation(layout,
                        layout.measuredWidth / 2,
                        layout.measuredHeight / 2,
                        0,
                        0)
                    context.startActivityFromControlCenter(intent, animation.toBundle())
                    LogUtils.d(TAG, "onFloatClick")
                }
            })
        }
    }

    override fun getWindowTitle(): CharSequence {
        return "share_screen_float_preview_view"
    }

    override fun onDetachedFromWindow() {
        LogUtils.d(TAG, "onDetachedFromWindow()")
        super.onDetachedFromWindow()
        // Only the view link is removed; FloatWindowManager.previewTexture still holds the
        // texture, so a later addFloatTextureView can reuse it.
        textureLayout?.removeView(preview)
        preview = null
        job.cancel()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Frame adaptation is used only when the preview asks to scale and both rotation-adjusted
        // sizes are positive; with no preview the sizes fall back to -1, which disables it.
        val isNeedToScale = preview?.needToScale() == true
        val frameResolutionWidth = preview?.getRotationChangedWidth() ?: -1
        val frameResolutionHeight = preview?.getRotationChangedHeight() ?: -1
        val isNeedFrameAdaptation = isNeedToScale && frameResolutionWidth > 0 && frameResolutionHeight > 0
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val childWidth = CurrentState.ballWidth
        val childHeight = CurrentState.ballHeight
        val childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.getMode(widthMeasureSpec))
        val childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.getMode(heightMeasureSpec))

        var maxChildWidth = 0
        var totalChildHeight = 0
        var newWidthSpec = childWidthSpec
        var newHeightSpec = childHeightSpec
        //优先处理TextureView
        childCount.let {
            for (index in 0 until it) {
                val child = getChildAt(index)
                if (child == textureLayout) {
                    val lp = child.layoutParams as FrameLayout.LayoutParams
                    var childWidthMS: Int = measureWidth(newWidthSpec, lp)
                    var childHeightMS: Int = measureHeight(newHeightSpec, lp)
                    if (isNeedFrameAdaptation) {
                        childWidthMS = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
                        childHeightMS = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                    } else {
                        lp.width = LayoutParams.WRAP_CONTENT
                        lp.height = LayoutParams.WRAP_CONTENT
                    }
                    child.measure(childWidthMS, childHeightMS)
                    maxChildWidth = maxChildWidth.coerceAtLeast(child.measuredWidth)
                    totalChildHeight += child.measuredHeight
                    // The width spec is narrowed to the texture layout's measured width, so the
                    // lock view pass is bounded by it; the height spec is left unchanged.
                    newWidthSpec = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.getMode(widthMeasureSpec))
                }
            }
        }

        //再处理锁屏View
        childCount.let {
            for (index in 0 until it) {
                val child = getChildAt(index)
                // Only this second pass skips GONE children; the texture layout is measured even
                // when gone.
                if (child.visibility == GONE) {
                    continue
                }
                if (child == lockView) {
                    val childFlp = getChildAt(index).layoutParams as FrameLayout.LayoutParams
                    var childWidthMS: Int = measureWidth(newWidthSpec, childFlp)
                    var childHeightMS: Int = measureHeight(newHeightSpec, childFlp)
                    if (isNeedFrameAdaptation) {
                        // With adaptation the lock view takes the exact frame size, while the
                        // texture layout above takes the ball size, e.g. a 1080x1920 frame gives a
                        // 1080x1920 overlay.
                        val measuredWidth = MeasureSpec.makeMeasureSpec(frameResolutionWidth, MeasureSpec.EXACTLY)
                        val measuredHeight = MeasureSpec.makeMeasureSpec(frameResolutionHeight, MeasureSpec.EXACTLY)
                        childWidthMS = measuredWidth
                        childHeightMS = measuredHeight
                    } else {
                        childFlp.width = LayoutParams.WRAP_CONTENT
                        childFlp.height = LayoutParams.WRAP_CONTENT
                    }
                    child.measure(childWidthMS, childHeightMS)
                }
            }
        }
        // Measured size comes from the texture layout alone; the lock view adds nothing. E.g.
        // widthSize 1080 and maxChildWidth 400 give 400 unless the params are MATCH_PARENT.
        val width = if (layoutParams.width != LayoutParams.MATCH_PARENT) {
            min(widthSize, maxChildWidth)
        } else {
            widthSize
        }
        val height = if (layoutParams.height != LayoutParams.MATCH_PARENT) {
            min(heightSize, totalChildHeight + paddingTop + paddingBottom)
        } else {
            heightSize
        }
        setMeasuredDimension(width, height)
    }

    override fun getSavePositionSpName(): String {
        return "sp_saved_position_scale"
    }

    /**
     * Reuses the globally held texture when there is one, otherwise creates it on the application
     * context and publishes it for later reuse.
     */
    fun addFloatTextureView() {
        val textureView = FloatWindowManager.previewTexture
        LogUtils.i(TAG, "addFloatTextureView() floatTextureView=$textureView")
        if (textureView != null) {
            preview = textureView
            ownsPreview = false
        } else {
            preview = FloatPreviewTextureView(context.applicationContext).also {
                FloatWindowManager.previewTexture = it
            }
            ownsPreview = true
        }
        // A view can have only one parent, so the texture is pulled out of any earlier container
        // before addView, which would otherwise throw.
        detachPreviewFromParent()
        textureLayout?.addView(preview,
            FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = android.view.Gravity.CENTER
            })
    }

    fun updateFrameRotation() {
        preview?.let {
            // Reapplies the folding rotation using the rotation the preview currently stores.
            it.applyFoldingRotation(it.getFrameRotation())
        }
    }

    /**
     * Updates the frame rotation/size based on the orientation changes.
     *
     * @param widthPixels  ortc帧原始宽度。
     * @param heightPixels ortc帧原始高度。
     * @param rotation     旋转角度。
     */
    fun onFrameResolutionChanged(widthPixels: Int, heightPixels: Int, rotation: Int) {
        val frameResolutionWidth: Int
        val frameResolutionHeight: Int
        // Sizes are normalised by rotation: at 0 or 180 the width is the shorter side, at 90 or
        // 270 the longer. E.g. 1920x1080 at 0 becomes 1080x1920, at 90 stays 1920x1080.
        if (rotation != 90 && rotation != 270) {
            frameResolutionWidth = widthPixels.coerceAtMost(heightPixels)
            frameResolutionHeight = widthPixels.coerceAtLeast(heightPixels)
        } else {
            frameResolutionWidth = widthPixels.coerceAtLeast(heightPixels)
            frameResolutionHeight = widthPixels.coerceAtMost(heightPixels)
        }
        preview?.frameResolutionChanged(frameResolutionWidth, frameResolutionHeight, rotation)
        // Runs after frameResolutionChanged so the rotation applied is the one just stored.
        updateFrameRotation()
    }

    /**
     * Must run after inflation so textureLayout exists; a reused texture is not bound to a
     * renderer again here.
     */
    fun setupPreview() {
        addFloatTextureView()
        val view = preview
        if (view != null && ownsPreview) {
            FloatWindowManager.transferHelper.bindRenderer(view, "secondary")
        }
    }

    fun detachPreviewFromParent() {
        val parent = preview?.parent
        if (parent is ViewGroup) {
            parent.removeView(preview)
        }
    }

    /**
     * Preview and lock overlay get the same size so the overlay covers the frame exactly.
     */
    fun updatePreviewSize(width: Int, height: Int) {
        preview?.setPreviewSize(width, height)
        lockView?.setPreviewSize(width, height)
    }

    /**
     * Asynchronous: touches are blocked first, the last frame is saved only if the view is
     * visible, then a 50 ms fade-out runs and the ortc flag is set.
     */
    fun hide() {
        launch {
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            if (alpha > 0.0f) {
                FloatWindowManager.transferHelper.savePreviewVideoFrame(preview)
            } else {
                LogUtils.w(TAG, "not showing, don't need to save frame")
            }
            startShowAnimation(false)
            StateManager.getInstance().setOrtcFlag(true)
        }
    }

    /**
     * Restores touches and refreshes the lock overlay from the state manager; showLockScreen
     * queues its own coroutine, so its update runs after this block.
     */
    fun show() {
        launch {
            removeFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            showLockScreen(StateManager.getInstance().getOrtcStatus())
            startShowAnimation(true)
            StateManager.getInstance().setOrtcFlag(false)
        }
    }

    /**
     * true maps to status 2 (private tip shown), false to 0 (overlay hidden).
     */
    fun setSecurity(isSecurity: Boolean) = showLockScreen(if (isSecurity) 2 else 0)

    /**
     * Status values other than 0, 1 and 2 leave the overlay and text unchanged.
     */
    fun showLockScreen(showStatus: Int) {
        launch {
            // 0 hides the lock view, 1 and 2 show it with different tips
            when (showStatus) {
                0 -> {
                    lockView?.visibility = GONE
                }

                1 -> {
                    lockView?.visibility = VISIBLE
                    lockText?.text = resources.getString(R.string.remote_lock_screen)
                }

                2 -> {
                    lockView?.visibility = VISIBLE
                    lockText?.text = resources.getString(R.string.tip_private_cannot_operate_slave)
                }
            }
        }
    }

    override val defaultPosition: Point
        get() {
            // Right-aligned inside edgeMargin and 12% down the display, e.g. a 1080x2400 display,
            // margin 24 and width 300 give (756, 288); before the first measure measuredWidth is
            // 0.
            val x = ScreenSizeUtils.getDisplaySize(context).x - edgeMargin - measuredWidth
            val y = (ScreenSizeUtils.getDisplaySize(context).y * 0.12f).toInt()
            LogUtils.d(TAG, "getDefaultPosition x:$x, y:$y")
            return Point(x, y)
        }

    /**
     * MATCH_PARENT yields an exact size minus padding, clamped at 0; any other value is resolved
     * by getChildMeasureSpec.
     */
    fun measureHeight(heightMeasureSpec: Int, flp: FrameLayout.LayoutParams, padding: Int = 0): Int {
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        return when (flp.height) {
            LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(heightSize.minus(padding).coerceAtLeast(0),
                MeasureSpec.EXACTLY)

            else -> getChildMeasureSpec(heightMeasureSpec, padding, flp.height)
        }
    }

    /**
     * onMeasure passes no padding, so the MATCH_PARENT branch yields the full spec size as exact.
     */
    fun measureWidth(widthMeasureSpec: Int, flp: FrameLayout.LayoutParams, padding: Int = 0): Int {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        return when (flp.width) {
            LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(widthSize.coerceAtLeast(0),
                MeasureSpec.EXACTLY)

            else -> getChildMeasureSpec(widthMeasureSpec, padding, flp.width)
        }
    }

    /**
     * The JVM name differs so this member does not collide with ViewGroup's static method of the
     * same signature.
     */
    @JvmName("childMeasureSpec")
    fun getChildMeasureSpec(spec: Int, padding: Int, childDimension: Int): Int {
        val specMode = MeasureSpec.getMode(spec)
        // Unlike the platform rule, a fixed child size is capped at the available size in every
        // mode, and MATCH_PARENT or WRAP_CONTENT keep the spec size even when UNSPECIFIED. E.g.
        // EXACTLY 500 with a 800 child gives EXACTLY 500; a negative size other than MATCH_PARENT
        // or WRAP_CONTENT gives size 0 with mode 0.
        val specSize = MeasureSpec.getSize(spec).minus(padding).coerceAtLeast(0)
        var resultSize = 0
        var resultMode = 0
        when (specMode) {
            // Parent has imposed an exact size on us
            MeasureSpec.EXACTLY -> {
                when {
                    childDimension >= 0 -> {
                        resultSize = childDimension.coerceAtMost(specSize)
                        resultMode = MeasureSpec.EXACTLY
                    }

                    childDimension == LayoutParams.MATCH_PARENT -> {
                        resultSize = specSize
                        resultMode = MeasureSpec.EXACTLY
                    }

                    childDimension == LayoutParams.WRAP_CONTENT -> {
                        resultSize = specSize
                        resultMode = MeasureSpec.AT_MOST
                    }
                }
            }

            // Parent has imposed a maximum size on us
            MeasureSpec.AT_MOST -> {
                when {
                    childDimension >= 0 -> {
                        resultSize = childDimension.coerceAtMost(specSize)
                        resultMode = MeasureSpec.EXACTLY
                    }

                    childDimension == LayoutParams.MATCH_PARENT -> {
                        resultSize = specSize
                        resultMode = MeasureSpec.AT_MOST
                    }

                    childDimension == LayoutParams.WRAP_CONTENT -> {
                        resultSize = specSize
                        resultMode = MeasureSpec.AT_MOST
                    }
                }
            }

            // Parent asked to see how big we want to be
            MeasureSpec.UNSPECIFIED -> {
                when {
                    childDimension >= 0 -> {
                        resultSize = childDimension.coerceAtMost(specSize)
                        resultMode = MeasureSpec.EXACTLY
                    }

                    childDimension == LayoutParams.MATCH_PARENT -> {
                        resultSize = specSize
                        resultMode = MeasureSpec.UNSPECIFIED
                    }

                    childDimension == LayoutParams.WRAP_CONTENT -> {
                        resultSize = specSize
                        resultMode = MeasureSpec.UNSPECIFIED
                    }
                }
            }
        }
        return MeasureSpec.makeMeasureSpec(resultSize, resultMode)
    }

    /**
     * Show fades 0 to 1 over 300 ms after a 300 ms delay; hide fades 1 to 0 over 50 ms. The start
     * value is fixed, so a fade cut off halfway jumps to its start value.
     */
    private fun startShowAnimation(isShow: Boolean) {
        LogUtils.d(TAG, "startShowAnimation, isShow:$isShow, alpha:$alpha, animateState:$animateState")
        // Returns when the view is already animating toward the target alpha; otherwise the running
        // fade is cancelled, and it returns when the view is already at the target alpha.
        if ((isShow && animateState == 1) || (!isShow && animateState == 2)) {
            return
        }
        // Cancelling a started animator runs onAnimationEnd, which resets animateState to 0 before
        // the new fade is set up.
        animator?.cancel()
        if ((isShow && alpha == 1.0f) || (!isShow && alpha == 0.0f)) {
            return
        }
        val startValue = if (isShow) 0.0f else 1.0f
        val endValue = if (isShow) 1.0f else 0.0f
        val alphaAnimator = ObjectAnimator.ofFloat(this, ALPHA, startValue, endValue)
        alphaAnimator.duration = if (isShow) 300 else 50
        if (isShow) {
            alphaAnimator.startDelay = 300
        }
        alphaAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animateState = if (isShow) {
                    //置为放大
                    1
                } else {
                    //置为缩小
                    2
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                // Also reached on cancel, so animateState returns to 0 however the fade stops.
                animateState = 0
            }
        })
        animator = alphaAnimator
        // Set before start() so calls made during the show delay see the fade as already in
        // progress, whenever onAnimationStart fires.
        animateState = if (isShow) 1 else 2
        alphaAnimator.start()
    }
}
