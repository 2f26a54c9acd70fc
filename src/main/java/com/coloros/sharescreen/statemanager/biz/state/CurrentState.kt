/*
 * Holds the floating ball's geometry and the peer preview size as process-wide mutable state, and
 * turns saved ball points into screen pixels. refreshParams loads the gaps and screen sizes, then
 * initBallPosition reads BallPointState and places the ball through computeBallPosition and
 * clampY. setPreviewSize records a new peer resolution, reports its pixel area to
 * sizeChangeListener, and recomputes the ball size through updateBallSize.
 */
package com.coloros.sharescreen.statemanager.biz.state

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.extensions.startActivityFromControlCenter
import com.coloros.sharescreen.common.utils.AudioStateUtil
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.common.utils.ValueListener

/**
 *
 * description: 状态管理者
 */
object CurrentState {
    private const val TAG = "CurrentState"

    /**
     * Pixel position of the ball, written by initBallPosition.
     */
    var ballX = 0
    var ballY = 0
    var sizeChangeListener: ValueListener<Int?>? = null
    /**
     * Placeholder preview size, used until setPreviewSize or refreshParams replaces it.
     */
    var previewWidth = 1080
    var previewHeight = 1920
    var scale = 3f
    var otherSideResolution: String = ""
        private set

    var ballWidth = 0
    var ballHeight = 0
    var screenWidth = 0
    var screenHeight = 0
    var ballLayoutWidth = 0

    var edgeGap = 0
    var topBottomGap = 0
    val statusBarHeight by lazy { AudioStateUtil.getStatusBarHeight(BaseApplication.get()) }

    /**
     * Used when the stored point equals BallPointState's default: the left side, one fifth of the
     * way down the screen.
     */
    var defaultBallPoint = Pair(0, 0.2f)

    /**
     * Limits y to the range from status bar plus gap down to screen height minus ball layout width
     * minus gap. For example, a status bar of 80, gap 40, screenHeight 2400 and layout width 200
     * give 120..2160, so 50f becomes 120.
     */
    fun clampY(y: Float): Int{
        val topLimit = statusBarHeight + topBottomGap
        val bottomLimit = screenHeight - ballLayoutWidth - topBottomGap

        return when {
            y > bottomLimit -> bottomLimit
            y < topLimit -> topLimit
            else -> y.toInt()
        }
    }

    /**
     * An x outside the range snaps to the nearer limit. While previewing, an x inside the range
     * snaps to the edge on xKt's side of the screen middle; for example, with screenWidth 1080, an
     * xKt of 700 is past 540 and gives max. Otherwise x is truncated.
     */
    fun clampX(x: Float, previewing: Boolean, xKt: Float): Int {
        val min = edgeGap
        val max = screenWidth - ballLayoutWidth - edgeGap
        val middleWidth = screenWidth / 2.0f

        return when {
            x > max -> max
            x < min -> min
            previewing -> if (xKt > middleWidth) {
                max
            } else {
                min
            }
            else -> x.toInt()
        }
    }

    /**
     * A first value of 0 means the left edge and any other value means the right edge; the second
     * value is a fraction of screen height. For example, (1, 0.5f) on 1080x2400 with layout width
     * 200 and gap 40 gives x = 840 and y = clampY(1200f).
     */
    fun computeBallPosition(pair: Pair<Int, Float>): Pair<Int, Int> {
        val x = if (pair.first == 0) {
            edgeGap
        } else {
            screenWidth - ballLayoutWidth - edgeGap
        }
        val y = clampY(screenHeight * pair.second)
        return Pair(x, y)
    }

    fun updateScreenSize(context: Context) {
        val screenSize = ScreenSizeUtils.getFullScreenResolution(context)
        CurrentState.screenWidth = screenSize.x
        CurrentState.screenHeight = screenSize.y

        LogUtil.logDebug(TAG,
                "updateScreenSize, screenWidth:$screenWidth, screenHeight:$screenHeight")
    }

    fun setPreviewSize(newWidth: Int, newHeight: Int) {
        LogUtil.logDebug(TAG, "setPreviewSize() new($newWidth,$newHeight) " + "old($previewWidth,$previewHeight)")
        // A zero size is ignored and an unchanged size does nothing, so the listener and the ball
        // resize run only on a real change.
        if (newWidth == 0 || newHeight == 0) {
            return
        }
        if (previewWidth != newWidth || previewHeight != newHeight) {
            previewWidth = newWidth
            previewHeight = newHeight
            sizeChangeListener?.onChange(newWidth * newHeight)
            // Stored as width_height, for example 1080_2400, which updateBallSize passes to
            // ScreenSizeUtils.getScreenSize.
            otherSideResolution = "$previewWidth" + "_" + previewHeight
            LogUtil.logDebug(TAG, "otherSideResolution: $otherSideResolution")
            updateBallSize()
        }
    }

    fun updateBallSize() {
        if (otherSideResolution.isNotBlank()) {
            val screenSize = ScreenSizeUtils.getScreenSize(BaseApplication.get(), otherSideResolution)
            // The peer size is scaled by device density divided by scale. Tablets then take 0.3 of
            // it and other devices take 0.225.
            val density = ScreenSizeUtils.getDensity() / scale
            if (FoldStateUtil.isTablet()) {
                ballWidth = (screenSize.x * 0.3f * density).toInt()
                ballHeight = (screenSize.y * 0.3f * density).toInt()
            } else {
                ballWidth = (screenSize.x * 0.225f * density).toInt()
                ballHeight = (screenSize.y * 0.225f * density).toInt()
            }
        } else {
            // Without a peer resolution, the ball takes a fraction of the local display width and
            // keeps the display's aspect ratio. For example, a phone display of 1080x2400 gives
            // 243 by 540. A non-positive width returns early, so the division below never divides
            // by zero.
            val displaySize = ScreenSizeUtils.getDisplaySize(BaseApplication.get())
            if (displaySize.x <= 0) {
                return
            }
            if (FoldStateUtil.isTablet()) {
                ballWidth = (displaySize.x * 0.3f).toInt()
            } else {
                ballWidth = (displaySize.x * 0.225f).toInt()
            }
            ballHeight = ballWidth * displaySize.y / displaySize.x
        }
    }

    fun startInitiatorWaiting(params: Bundle?) {
        LogUtil.logDebug(TAG, "InitiatorWaitingResume()")
        val context = BaseApplication.get()
        val intent = Intent("sharescreen.intent.action.initiator.WAITING").apply {
            setPackage(context.packageName)
            // NEW_TASK allows starting from a non-activity context. CLEAR_TOP with SINGLE_TOP
            // reuses an existing waiting activity instead of stacking a new one.
            val flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            addFlags(flags)
            params?.let {
                putExtras(params)
            }
        }
        context.startActivityFromControlCenter(intent)
    }

    /**
     * Screen sizes must be set before initBallPosition, because computeBallPosition reads them.
     * The preview size is overwritten here without notifying sizeChangeListener.
     */
    fun refreshParams() {
        val context = BaseApplication.get()
        val resources = BaseApplication.get().resources

        ballLayoutWidth = resources.getDimensionPixelSize(R.dimen.control_ball_layout_width)
        edgeGap = resources.getDimensionPixelSize(R.dimen.control_ball_edge_gap)
        topBottomGap = resources.getDimensionPixelSize(R.dimen.control_ball_top_bottom_gap)
        val fullScreenResolution = ScreenSizeUtils.getFullScreenResolution(context)
        screenWidth = fullScreenResolution.x
        screenHeight = fullScreenResolution.y
        val displaySize = ScreenSizeUtils.getDisplaySize(context)
        previewWidth = displaySize.x
        previewHeight = displaySize.y
        LogUtil.logDebug(TAG, "refreshParams(), $screenHeight,$screenWidth")
        initBallPosition()
    }

    fun initBallPosition() {
        val original = BallPointState.loadBallPoint()
        val originalPoint = if (original == BallPointState.defaultBallPoint) {
            computeBallPosition(defaultBallPoint)
        } else {
            computeBallPosition(original)
        }

        ballX = originalPoint.first
        ballY = originalPoint.second
        LogUtil.logDebug(TAG, "initBallPosition()  ${originalPoint.first},${originalPoint.second}")
    }

    /**
     * Built fresh on each read from the current preview width and height.
     */
    val previewSize: Pair<Int, Int>
        get() = Pair(previewWidth, previewHeight)
}
