/*
 * Shows a floating ball in its own window whose content follows the share state: while sharing is
 * WAITING it plays an animation, and otherwise it shows a connected icon plus the shared app's
 * icon. A touch-down records offsets and raw coordinates. Each move drags the window through
 * WindowManager with positions clamped by CurrentState. On release, a tap runs the click logic,
 * while a drag snaps the ball to an edge with an animation and saves its position. activate and
 * hide switch visibility and the FloatState. A main-looper handler runs delayed re-activation, and
 * every activate or hide cancels it. setParams must be called before any positioning method.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.graphics.drawable.toBitmap
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.AudioStateUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.floatwindow.R
import com.coloros.sharescreen.floatwindow.panel.PanelContentManager
import com.coloros.sharescreen.statemanager.biz.state.BallPointState
import com.coloros.sharescreen.statemanager.biz.state.CurrentState
import com.coloros.sharescreen.statemanager.biz.state.FloatState
import com.oplus.anim.EffectiveAnimationView
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import app.compat2.StatusBarCompat
import app.compat2.WindowManagerCompat
import theme.ThemeHelper
import share.ShareLaunchData
import share.ShareStateHolder
import ui.animation.AnimatorListenerAdapter2
import ui.animation.SizeAnimationHelper
import java.lang.ref.WeakReference
import kotlin.math.abs

class FloatSmallView(
    ctx: Context,
    private val connectState: ShareStateHolder,
    private val connectingInfo: ShareLaunchData
) : LinearLayout(ctx) {
    /**
     * Inflating into this with a non-null root attaches the layout and returns the root, so this
     * holds the view itself and child lookups search this layout.
     */
    private var rootView: View
    private var animationView: EffectiveAnimationView? = null
    /**
     * Updated on an accepted down and on every up; isTouchDebounced compares against it, so a down
     * within MIN_GAP ms of the previous accepted down or up is rejected.
     */
    private var downTime: Long = 0
    private var ballX = 0
    private var ballY = 0
    /**
     * Touch point inside the view, subtracted from the raw screen point so the ball's corner keeps
     * its distance from the finger, e.g. rawX 500 with offset 30 gives x 470 before clamping.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f
    /**
     * Down and latest raw points feed isDragging, which tells a tap from a drag.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private var moveRawX = 0f
    private var moveRawY = 0f
    private var windowManager: WindowManager
    /**
     * Assigned only by setParams; the touch, fold and restore methods read it and throw if it is
     * still unset.
     */
    private lateinit var mWindowParams: WindowManager.LayoutParams

    private var isMoving = false

    /**
     * Changed only by activate and hide; HIDE makes the touch handler reject new gestures.
     */
    private var state: FloatState = FloatState.ACTIVE
    /**
     * Set when the edge-snap animation starts and cleared in its end callback.
     */
    private var isAnimate: Boolean = false

    /**
     * Holds the view weakly so delayed messages do not keep a removed view alive; 1001 activates,
     * 1003 hides, 1004 activates only if the app is still in the background, and this class itself
     * sends only 1004.
     */
    private class StateHandler(
        looper: Looper,
        view: FloatSmallView
    ) : Handler(looper) {
        private val viewRef: WeakReference<FloatSmallView> = WeakReference(view)
        override fun handleMessage(msg: Message) {
            LogUtil.debug(TAG, "FloatStateHandler msg.what=${msg.what}")
            super.handleMessage(msg)
            when (msg.what) {
                1001 -> {
                    viewRef.get()?.activate()
                }

                1003 -> {
                    viewRef.get()?.hide()
                }

                1004 -> {
                    val view = viewRef.get()
                    // Background is re-checked at delivery, so if the app comes to the foreground
                    // during the delay the ball is not activated.
                    if (BaseApplication.getInstance().isInBackground() && view != null) {
                        view.activate()
                    }
                }
            }
        }
    }

    private val handler: Handler

    init {
        windowManager = WindowManagerCompat.getWindowManager(context)
        // The theme is applied before inflation so the layout's themed attributes resolve against
        // it.
        context.setTheme(com.coloros.sharescreen.common.R.style.AppBaseTheme)
        val themeWrapper = ContextThemeWrapper(
            context,
            com.support.appcompat.R.style.Theme_COUI
        )
        ThemeHelper.getInstance().applyTheme(themeWrapper)
        rootView = LayoutInflater.from(themeWrapper).inflate(R.layout.small_view_layout, this)
        animationView = rootView.findViewById(R.id.animation_view)
        // Main looper, so activate and hide run on the UI thread even when requested from
        // elsewhere.
        handler = StateHandler(Looper.getMainLooper(), this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtil.debug(TAG, "onAttachedToWindow()")
        // Brings the icon in line with the current share state as soon as the window shows the
        // view.
        refreshContent()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (isTouchDebounced()) {
                    // Returning false on a down means the rest of this gesture is not delivered to
                    // this view.
                    return false
                }
                if (state == FloatState.HIDE) {
                    return false
                }
                isMoving = true
                downTime = System.currentTimeMillis()
                touchOffsetX = event.x
                touchOffsetY = event.y
                downRawX = event.rawX
                downRawY = event.rawY
                // Move points start at the down point, so a tap with no move reports isDragging
                // false.
                moveRawX = event.rawX
                moveRawY = event.rawY
                LogUtil.verbose(
                    TAG,
                    "onTouchEvent ACTION_DOWN: $downRawX $downRawY $moveRawX $moveRawY"
                )
                // Consuming the down is what makes the later move and up events arrive here.
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (state == FloatState.HIDE) {
                    return super.onTouchEvent(event)
                }
                moveRawX = event.rawX
                moveRawY = event.rawY
                LogUtil.verbose(
                    TAG,
                    "onTouchEvent ACTION_MOVE: $downRawX $downRawY $moveRawX $moveRawY"
                )
                followTouch()
            }

            MotionEvent.ACTION_UP -> {
                isMoving = false
                // Stamped on release too, so a new down within 20 ms of lifting is debounced.
                downTime = System.currentTimeMillis()
                if (state == FloatState.HIDE) {
                    return super.onTouchEvent(event)
                }
                if (!isShareActive()) {
                    return super.onTouchEvent(event)
                }
                LogUtil.verbose(
                    TAG,
                    "onTouchEvent ACTION_UP: $downRawX $downRawY $moveRawX $moveRawY"
                )
                // A release within 3 px of the down point counts as a click; anything farther
                // snaps to an edge.
                if (!isDragging()) {
                    onBallClick()
                } else {
                    moveBallToEdge()
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                isMoving = false
                if (state == FloatState.HIDE) {
                    return super.onTouchEvent(event)
                }
                if (!isShareActive()) {
                    return super.onTouchEvent(event)
                }
                // A cancelled gesture is never treated as a click; the ball is always settled at
                // an edge.
                moveBallToEdge()
            }
        }
        return super.onTouchEvent(event)
    }

    fun setParams(params: WindowManager.LayoutParams) {
        mWindowParams = params
    }

    fun isShareActive(): Boolean {
        // Being attached is required because updateViewLayout on a view that is not in the window
        // manager throws.
        return connectState.shareState !== ShareState.NONE && this.isAttachedToWindow
    }

    fun isDragging(): Boolean {
        // Either axis alone is enough, e.g. moving 2 px in x and 4 px in y counts as a drag.
        return (abs(moveRawX - downRawX) > 3.0f) || (abs(moveRawY - downRawY) > 3.0f)
    }

    fun onScreenStateChanged(screenOn: Boolean) {
        // Screen on hides the ball; screen off activates it unless the device is locked, in which
        // case nothing changes.
        if (screenOn) {
            hide()
        } else if (AudioStateUtil.isScreenLocked(context)) {
            LogUtil.debug(TAG, "screen locked, not active")
        } else {
            activate()
        }
    }

    /**
     * 初始化小球状态
     */
    fun initFloatState() {
        val isFullScreen = StatusBarCompat.isFullScreen()
        LogUtil.debug(TAG, "initFloatState() $isFullScreen")
        // Full screen shows the ball; any other status bar state hides it.
        if (isFullScreen) {
            activate()
        } else {
            hide()
        }
    }

    fun activate() {
        LogUtil.debug(TAG, "active()")
        // Cancels a pending delayed 1004 so it cannot run after this explicit change.
        removeCallbacks()
        // true means a found app icon is set without forcing its view visible.
        refreshContent(true)
        visibility = VISIBLE
        state = FloatState.ACTIVE
    }

    /** A security page hides the ball; leaving it shows the ball again if the app is in the background. */
    fun setSecurity(isSecurity: Boolean) = if (isSecurity) hide() else verifyToShow()

    fun hide() {
        LogUtil.debug(TAG, "hide()")
        removeCallbacks()
        // Stops any view animation; the Lottie-style playback state is left to the view.
        animationView?.clearAnimation()
        // INVISIBLE, not GONE, so the window keeps its size while hidden.
        visibility = INVISIBLE
        state = FloatState.HIDE
    }

    fun restorePosition() {
        // The stored position is recomputed first, then copied into the window params.
        CurrentState.initBallPosition()
        ballX = CurrentState.ballX
        ballY = CurrentState.ballY
        mWindowParams.x = ballX
        mWindowParams.y = ballY
        windowManager.updateViewLayout(this@FloatSmallView, mWindowParams)
    }

    /**
     * 刷新悬浮小球位置
     */
    fun refreshPositionAfterFoldChange() {
        LogUtil.debug(TAG, "updateViewPositionAfterFoldStateChanged")
        if (!isShareActive()) {
            return
        }
        // Any x other than the left gap is treated as right-side docking and re-anchored to the
        // new width, e.g. width 2000, gap 20, ball 120 gives x 1860; y is kept.
        if (mWindowParams.x != CurrentState.edgeGap) {
            mWindowParams.x = CurrentState.screenWidth - CurrentState.edgeGap - CurrentState.ballLayoutWidth
            LogUtil.debug(
                TAG, "refreshFloatXWhenFoldStateChanged mWindowParams.x: ${
                    mWindowParams.x
                }, mWindowParams.y:${mWindowParams.y}"
            )
            windowManager.updateViewLayout(this@FloatSmallView, mWindowParams)
        }
    }

    private fun removeCallbacks() {
        LogUtil.debug(TAG, "removeCallback()")
        // A null token removes every pending message and callback on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun refreshContent(appIconLoadAsync: Boolean = false) {
        LogUtil.debug(TAG, "showConfigChanged()")
        val smallViewIcon: ImageView = rootView.findViewById(R.id.iv_small_view)
        // Identity comparison on the state; WAITING hides the static icon and shows the animation
        // view.
        if (connectState.shareState === ShareState.WAITING) {
            smallViewIcon.visibility = INVISIBLE
            animationView?.visibility = VISIBLE
            animationView?.setBackgroundResource(R.drawable.small_view_bg_waiting)
            animationView?.apply {
                // Posted so the animation is loaded and started from the view's message queue
                // rather than inline.
                post {
                    setAnimation("small_ball_waiting_night.json")
                    playAnimation()
                }
            }
        } else {
            smallViewIcon.visibility = VISIBLE
            animationView?.visibility = View.INVISIBLE
            smallViewIcon.setBackgroundResource(R.drawable.panel_switch_bg_on)
            smallViewIcon.setImageResource(R.drawable.small_view_ic_connected)
            val appIconView = rootView.findViewById<ImageView>(R.id.iv_app_icon)

            // 包名为空或为桌面时不显示应用图标
            val finalPackageName = ShareInAppUtil.params.sharedAppPackageName
            // An empty package name or the launcher package hides the app icon.
            if (finalPackageName.isEmpty() || finalPackageName == "com.android.launcher") {
                appIconView.visibility = View.GONE
            } else {
                val icon = ShareInAppUtil.getAppIcon(context)
                if (icon != null) {
                    LogUtil.debug(TAG, "setAppIcon")
                    appIconView.setImageBitmap(icon.toBitmap())
                    // With async loading the bitmap is set but the visibility is left as it was.
                    if (!appIconLoadAsync) {
                        appIconView.visibility = View.VISIBLE
                    }
                } else {
                    appIconView.visibility = View.GONE
                }
            }
        }
    }

    private fun isTouchDebounced(): Boolean {
        // abs keeps the gap positive even if the clock moved backwards; below MIN_GAP ms counts as
        // a bounce.
        val timeInterval = abs(downTime - System.currentTimeMillis())
        return timeInterval < MIN_GAP
    }

    fun followTouch() {
        if (!isShareActive()) {
            return
        }
        val nowX = moveRawX
        // clampX receives the proposed left edge and the raw finger x, with the flag false here
        // and true in moveBallToEdge.
        ballX = CurrentState.clampX(nowX - touchOffsetX, false, nowX)
        ballY = CurrentState.clampY(moveRawY - touchOffsetY)
        mWindowParams.x = ballX
        mWindowParams.y = ballY
        // The window moves on every move event, so the ball tracks the finger directly.
        windowManager.updateViewLayout(this@FloatSmallView, mWindowParams)
    }

    /**
     * 一次性的吸边效果
     */
    fun moveBallToEdge() {
        isAnimate = true
        val nowX = moveRawX
        ballX = CurrentState.clampX(nowX - touchOffsetX, true, nowX)
        ballY = CurrentState.clampY(moveRawY - touchOffsetY)
        // y is applied at once; only x is animated toward the clamped target.
        mWindowParams.y = ballY
        val startX = mWindowParams.x
        val targetX = ballX
        SizeAnimationHelper().start(
            object : AnimatorListenerAdapter2() {
                override fun onAnimationEnd(animation: Animator) {
                    LogUtil.debug(TAG, "ballToEdgeAnim() onAnimationEnd")
                    isAnimate = false
                }
            },
            object : SizeAnimationHelper.SizeUpdateListener {
                override fun onSizeChanged(size: Float) {
                    // Stops moving the window if sharing ended or the view was detached
                    // mid-animation.
                    if (!isShareActive()) {
                        return
                    }
                    // size runs as a fraction, e.g. startX 400, target 20, size 0.5 gives 210.
                    mWindowParams.x = startX + ((targetX - startX) * size).toInt()
                    windowManager.updateViewLayout(this@FloatSmallView, mWindowParams)
                }
            })
        LogUtil.debug(TAG, "BallPointState set $ballX,$ballY")
        // Saved as side index and height fraction before the animation ends, e.g. right half, y
        // 600, height 2400 gives "1,0.25".
        val sizeIndex = if (ballX < CurrentState.screenWidth / 2) 0 else 1
        val yRatio = ballY.toFloat() / CurrentState.screenHeight.toFloat()
        val coordinate: String = java.lang.StringBuilder()
            .append(sizeIndex)
            .append(',')
            .append(yRatio).toString()
        BallPointState.saveBallPointNew(coordinate)
    }

    /**
     * Any alert dialog is closed, the bottom panel opens with a listener that may bring the ball
     * back, and the ball hides.
     */
    fun moveBallToPanel(immediate: Boolean?) {
        LogUtil.debug(TAG, "ballToPanel()")
        FloatWindowManager.dismissPanelAlertDialog()
        PanelContentManager.showBottomPanel(immediate, PanelCloseListener(immediate, this))
        hide()
    }

    /**
     * 若在后台，200ms 后再次确认并激活小球
     */
    fun verifyToShow() {
        val curState = state
        val isInBackground = BaseApplication.getInstance().isInBackground()
        LogUtil.debug(TAG, "verifyToShow() $curState, isBackgroundRunning: $isInBackground")
        if (isInBackground) {
            // Message 1004 after 200 ms; the handler repeats the background check before
            // activating.
            handler.sendEmptyMessageDelayed(1004, 200)
        }
    }

    private fun onBallClick() {
        LogUtil.debug(TAG, "onBallClick()")
        // WAITING: sharing starts the initiator wait, ready and enabled shows a toast, and ready
        // but not enabled resumes the call; otherwise a visible state opens the panel.
        if (connectState.shareState === ShareState.WAITING) {
            if (connectState.isSharing) {
                CurrentState.startInitiatorWaiting(connectingInfo.extras)
            } else if (connectState.isReady) {
                if (connectState.isEnabled) {
                    ToastUtils.showShortToast(context, R.string.waiting_for_connected)
                } else {
                    FloatWindowManager.inCallingResume()
                }
            }
        } else if (connectState.isVisible) {
            moveBallToPanel(true)
        }
    }

    /**
     * Brings the ball back when the panel closes, but only if it was opened from the ball
     * (fromBall true, not null) and no activity is resumed.
     */
    class PanelCloseListener(val fromBall: Boolean?, val floatView: FloatSmallView) :
        PanelContentManager.DismissCallback {
        override fun onDismiss() {
            if (!BaseApplication.getInstance().hasResumedActivity() && fromBall == true) {
                floatView.activate()
            }
        }
    }

    companion object {
        const val TAG = "FloatSmallView"
        /**
         * Debounce window in milliseconds for isTouchDebounced.
         */
        private const val MIN_GAP = 20
    }
}
