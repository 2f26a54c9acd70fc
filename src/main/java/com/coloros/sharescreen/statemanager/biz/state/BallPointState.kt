/*
 * Reads and writes the floating ball's saved position in shared preferences, as a side flag plus a
 * fraction of screen height. loadBallPoint prefers the newer key. When only the older key holds a
 * value, it converts that stored x,y pixel pair into the side-and-fraction form. A malformed entry
 * or a parse failure falls back to defaultBallPoint.
 */
package com.coloros.sharescreen.statemanager.biz.state

import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.common.utils.SharePreference

/**
 *
 * description: 悬浮球点位配置相关
 */
object BallPointState {

    private const val TAG = "BallPointState"

    private const val SP_FLOAT_BALL_POINT = "sp_float_ball_point"
    private const val SP_FLOAT_BALL_POINT_NEW = "sp_float_ball_point_new"
    var floatBallPoint: String by SharePreference(SP_FLOAT_BALL_POINT, "")
    var floatBallNew: String by SharePreference(SP_FLOAT_BALL_POINT_NEW, "")

    /**
     * Returned on any failure. CurrentState.initBallPosition compares against this value to decide
     * when to use its own default instead.
     */
    var defaultBallPoint = Pair(1, 0.0f);

    fun loadBallPoint(): Pair<Int, Float> {
        try {
            if (floatBallNew.isBlank() && floatBallPoint.isNotBlank()) {
                val oldSplits = floatBallPoint.split(",")
                if (oldSplits.size == 2) {
                    // The old pixel x becomes a side: below 540 maps to 0, otherwise 1. For
                    // example, "300,960" on a display 1920 high gives Pair(0, 0.5).
                    val x = if (oldSplits[0].toInt() < 540) 0 else 1
                    val size = ScreenSizeUtils.getDisplaySize(BaseApplication.get())
                    // A zero display height would make the float division produce Infinity or NaN,
                    // so the default is returned instead.
                    if (size.y == 0) return defaultBallPoint
                    val y = oldSplits[1].toFloat() / size.y
                    LogUtil.logDebug(TAG, "loadBallPointOld x:$x,y:$y")
                    return Pair(x, y)
                }
            } else if (floatBallNew.isNotBlank()) {
                val newSplits = floatBallNew.split(",")
                if (newSplits.size == 2) {
                    val x = newSplits[0].toInt()
                    val y = newSplits[1].toFloat()
                    LogUtil.logDebug(TAG, "loadBallPointNew x:$x,y:$y")
                    return Pair(x, y)
                }
            }
        } catch (e: Exception) {
            LogUtil.logError(TAG, "loadBallPointNew error:$e")
        }
        return defaultBallPoint
    }

    /**
     * Writes only the newer key. Once it is non-blank, loadBallPoint takes its second branch and
     * the older key is ignored.
     */
    fun saveBallPointNew(ballPointStr: String) {
        LogUtil.logDebug(TAG, "saveBallPointNew ballPointStr:$ballPointStr")
        floatBallNew = ballPointStr
    }
}
