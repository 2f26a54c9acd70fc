/*
 * Decides whether to tell the scene mode package about screen sharing, and sends that broadcast.
 * checkNeedNotify passes only for an active, finished share state, at least five minutes since the
 * stored time, and both secure settings off. Only then does it store the current time, so each
 * passing check starts a new five-minute window.
 */
package scenemode

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.SharePreference
import kotlin.math.absoluteValue
import share.ShareStateHolder

class SceneModeConfig(private val connectState: ShareStateHolder) {
    companion object {
        private const val TAG = "SceneModeConfig"
        /**
         * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
         */
        private const val END_TIME_GAP: Int = 5 * 60 * 1000
        private const val KEY_SDK_END_TIME = "sp_last_sdk_end_time"
    }

    /**
     * The stored time defaults to 0, so before anything is stored the gap equals the current epoch
     * millis and passes.
     */
    private val sdkEndTimeStore = SharePreference(KEY_SDK_END_TIME, 0L)
    private var spLastSDKEndTime by sdkEndTimeStore

    @VisibleForTesting
    fun checkNeedNotify(context: Context): Boolean {
        val nowTime = System.currentTimeMillis()
        val lastSdkEndTime = getLastSdkEndTime()
        LogUtil.trace(
            TAG, "checkNeedNotify() ${connectState.isActive}, $nowTime, $lastSdkEndTime")

        if (!connectState.isActive) {
            LogUtil.notice(TAG, "checkNeedNotify() not from sdk call")
            return false
        }

        if (!connectState.isFinished) {
            LogUtil.notice(TAG, "checkNeedNotify() not media projector")
            return false
        }

        // The absolute value means a stored time in the future also blocks: stored 1,000,000 and
        // now 900,000 gives 100,000, which is under 300,000.
        val gap = nowTime - lastSdkEndTime
        LogUtil.trace(TAG, "checkNeedNotify() gap=${gap.absoluteValue}")
        if (gap.absoluteValue < END_TIME_GAP) {
            LogUtil.notice(TAG, "checkNeedNotify() below in gap")
            return false
        }

        // card mode switch
        if (Settings.Secure.getInt(context.contentResolver, "simple_mode_enabled", 0) == 1) {
            LogUtil.notice(TAG, "checkNeedNotify() scene mode switch already on")
            return false
        }

        // card mode notification switch
        if (Settings.Secure.getInt(context.contentResolver, "need_card_scenemode_notify", 0) == 1) {
            LogUtil.notice(TAG, "checkNeedNotify() scene mode notify value on")
            return false
        }

        // The time is stored only after every check passes, so rejected calls leave the window
        // unchanged.
        updateLastSdkEndTime(nowTime)

        LogUtil.notice(TAG, "checkNeedNotify() true")
        return true
    }

    fun notifyToSceneModeIfNeed(context: Context) {
        if (checkNeedNotify(context)) {
            try {
                val intent = Intent("oplus.intent.action.notify_share_screen")
                intent.`package` = "com.coloros.scenemode"
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES.toInt())
                // Only receivers that hold this permission get the broadcast. Any exception is
                // caught and logged. The time is already stored by then, so a failed send still
                // starts a new window.
                context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE")

                LogUtil.notice(TAG, "notifyToSceneModeIfNeed() sendBroadcast end")
            } catch (e: Exception) {
                LogUtil.warn(TAG, "notifyToSceneModeIfNeed() e=$e")
            }
        }
    }

    @VisibleForTesting
    fun getLastSdkEndTime(): Long {
        return spLastSDKEndTime
    }

    @VisibleForTesting
    fun updateLastSdkEndTime(value: Long) {
        spLastSDKEndTime = value
    }
}
