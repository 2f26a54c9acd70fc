/*
 * Decides which screen-share features can be used, combining bit masks exchanged with the other
 * device, remote cloud switches and probes of system APIs on this device. The local mask is
 * rebuilt on each read of thisSideSupportFunctions, while the peer's mask is stored by
 * setOtherSideSupportFunctionFlag and reset to 0 by clearOtherSideSupportFunctionFlag; the
 * isSupport getters AND a peer bit with a local cloud switch. Probes for the mirage cast-flag
 * method and TelephonyManager.listen are cached in nullable Booleans, so each probe repeats only
 * until it yields a result. While the stored peer mask is 0, the switch-role and remote-control
 * getters ask the peer to resend it, at most once per 10 seconds.
 */
package com.coloros.sharescreen.statemanager.datatransfer

import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ReflectUtils
import com.coloros.sharescreen.common.utils.RomVersionUtil
import com.oplus.miragewindow.OplusMirageWindowManager
import com.oplusx.sysapi.utils.util.ActionFinder
import app.config.CloudConfigManager
import app.compat2.BuildVersion
import kotlin.math.abs

object VersionSupporter {

    private const val TAG = "VersionSupporter"
    private const val MIRAGE_WINDOW_MANAGER_CLS = "com.oplus.miragewindow.OplusMirageWindowManager"

    /**
     * Single-bit values, so one mask can hold any mix of them; hasFlag tests one bit with AND.
     */
    private const val FUNC_SWITCH_ROLE = 1
    private const val FUNC_REMOTE_CONTROL = 2
    private const val FUNC_REPLY_DATA = 4
    private const val FUNC_SHARE = 8
    /**
     * Remote control plus reply data, value 6, which is always part of this side's mask.
     */
    private const val FUNC_DEFAULT = FUNC_REMOTE_CONTROL or FUNC_REPLY_DATA

    /**
     * Time in ms of the last resend request; starting at 0 makes the first check send.
     */
    private var lastOtherSideCheckTime: Long = 0L

    /**
     * True when any bit of flag is set in flags: flags 6 with flag 2 gives true, with flag 1 gives
     * false.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun hasFlag(flags: Int, flag: Int): Boolean = (flags and flag) != 0

    var supportFlag = false

    /**
     * 本方支持的功能
     */
    val thisSideSupportFunctions: Int
        get() {
            // The bits are distinct, so += acts as OR: switch role and share both on gives 1 + 6 +
            // 8 = 15, both off gives 6.
            var func = 0

            if (CloudConfigManager.isSwitchRoleSupported()) {
                func += FUNC_SWITCH_ROLE
            }
            func += FUNC_DEFAULT

            if (RomVersionUtil.isVersionShareSupported()) {
                func += FUNC_SHARE
            }
            LogUtil.d(TAG, "getThisSideSupportFunctions() $func")
            return func
        }

    /**
     * 对方支持的功能
     */
    private var _otherSideSupportFunctionFlag = 0

    /**
     * Replaces any earlier peer mask; storing 0 keeps the resend check active.
     */
    fun setOtherSideSupportFunctionFlag(flag: Int) {
        LogUtil.d(TAG, "setOtherSideSupportFunctionFlag() $flag")
        _otherSideSupportFunctionFlag = flag
    }

    /**
     * After this, switch-role and remote-control reads may ask the peer to resend its mask.
     */
    fun clearOtherSideSupportFunctionFlag() {
        LogUtil.d(TAG, "clearOtherSideSupportFunctionFlag() $_otherSideSupportFunctionFlag")
        _otherSideSupportFunctionFlag = 0
    }

    @get:VisibleForTesting
    val isOtherSideSupportSwitchRole: Boolean
        get() {
            LogUtil.d(TAG, "isOtherSideSupportSwitchRole() $_otherSideSupportFunctionFlag")
            // Refresh only sends a request; the result below still uses the current mask, which is
            // 0 when a request was just sent.
            refreshOtherSideSupportFunction()
            return hasFlag(_otherSideSupportFunctionFlag, FUNC_SWITCH_ROLE)
        }

    val isSupportSwitchRole: Boolean
        get() {
            // The peer getter is evaluated first, so the resend check runs even when the local
            // cloud switch is off.
            val supportSwitchRole = isOtherSideSupportSwitchRole && CloudConfigManager.isSwitchRoleSupported()
            LogUtil.d(TAG, "isSupportSwitchRole() $supportSwitchRole")
            return supportSwitchRole
        }

    @get:VisibleForTesting
    val isOtherSideSupportRemoteControl: Boolean
        get() {
            LogUtil.d(TAG, "isOtherSideSupportRemoteControl() $_otherSideSupportFunctionFlag")
            refreshOtherSideSupportFunction()
            return hasFlag(_otherSideSupportFunctionFlag, FUNC_REMOTE_CONTROL)
        }

    @get:VisibleForTesting
    val isOtherSideSupportReplyData: Boolean
        get() {
            LogUtil.d(TAG, "isOtherSideSupportReplyData() $_otherSideSupportFunctionFlag")
            // Unlike the switch-role and remote-control getters, this one never triggers a resend
            // when the mask is 0.
            return hasFlag(_otherSideSupportFunctionFlag, FUNC_REPLY_DATA)
        }

    val isSupportReplyData: Boolean
        get() {
            return isOtherSideSupportReplyData && CloudConfigManager.isSendDataReplySupported()
        }

    @get:VisibleForTesting
    val isOtherSideSupportShareInApp: Boolean
        get() {
            LogUtil.d(TAG, "isOtherSideSupportShareInApp() $_otherSideSupportFunctionFlag")
            return hasFlag(_otherSideSupportFunctionFlag, FUNC_SHARE)
        }

    /**
     * null until a probe finishes, then true or false and never probed again.
     */
    private var castFlagSupport: Boolean? = null

    // A non-null exception is rethrown to take the error path; the result is cached once found
    fun supportHideBannerInternal(exception: Exception? = null): Boolean {
        // Probes only while the cache is null; once it is set, the exception argument is ignored.
        if (castFlagSupport == null) {
            try {
                if (exception != null) {
                    throw exception
                }
                // Uses the sys API ActionFinder or the compat one depending on
                // BuildVersion.isSysApiSupported(); both look up updateMirageWindowCastFlag on the
                // mirage window manager class by name.
                castFlagSupport = if (BuildVersion.isSysApiSupported()) {
                    ActionFinder.findAction(
                        MIRAGE_WINDOW_MANAGER_CLS,
                        "updateMirageWindowCastFlag"
                    )
                } else {
                    com.oplus.compat.utils.util.ActionFinder.findAction(
                        MIRAGE_WINDOW_MANAGER_CLS,
                        "updateMirageWindowCastFlag"
                    )
                }
            } catch (e: Exception) {
                // The cache stays null after an exception, so this call returns false and the next
                // call probes again.
                LogUtil.e(TAG, "supportHideBannerInternal() Exception=$e")
            }
        }
        LogUtil.d(TAG, "supportHideBannerInternal() $castFlagSupport")
        return (castFlagSupport == true)
    }

    private var preciseCallStateListenSupport: Boolean? = null

    // A non-null exception is rethrown to take the error path; the result is cached once found
    @VisibleForTesting
    fun isSupportPreciseCallStateListen(exception: Exception? = null): Boolean {
        if (preciseCallStateListenSupport == null) {
            try {
                if (exception != null) {
                    throw exception
                }
                // Same probe and cache pattern as supportHideBannerInternal, here for
                // TelephonyManager.listen.
                preciseCallStateListenSupport = if (BuildVersion.isSysApiSupported()) {
                    ActionFinder.findAction(
                        TelephonyManager::class.java.name,
                        "listen"
                    )
                } else {
                    com.oplus.compat.utils.util.ActionFinder.findAction(
                        TelephonyManager::class.java.name,
                        "listen"
                    )
                }
            } catch (e: Exception) {
                LogUtil.e(TAG, "isSupportPreciseCallStateListen() Exception=$e")
            }
        }
        LogUtil.d(TAG, "isSupportPreciseCallStateListen() $preciseCallStateListenSupport")
        return (preciseCallStateListenSupport == true)
    }

    val isSupportPreciseCallState: Boolean
        get() {
            // 1. 本端要支持精确通话状态监听，2. 本端云控支持
            return (isSupportPreciseCallStateListen() && CloudConfigManager.isShareInSpeakingPhoneSupported())
        }

    fun isSupportMirage(): Boolean {
        // Short-circuits: when the cast-flag probe is true, the manager instance is not looked up;
        // either way the hide-banner cloud switch must also be on.
        return (supportHideBannerInternal() || isOplusMirageSupport()) && CloudConfigManager.isHideBannerSupported()
    }

    fun isOplusMirageSupport(): Boolean {
        try {
            // Checks the class by name first, so OplusMirageWindowManager is used only where it
            // exists; otherwise, or on an exception, the result is false.
            if (ReflectUtils.isClassSupported(MIRAGE_WINDOW_MANAGER_CLS)) {
                val oplusMirageWindowManager = OplusMirageWindowManager.getInstance()
                LogUtil.d(
                    TAG,
                    "isOplusMirageSupport() " + Build.VERSION.SDK_INT + ", " + oplusMirageWindowManager
                )
                return oplusMirageWindowManager != null
            } else {
                LogUtil.w(TAG, "isOplusMirageSupport() not support component.")
            }
        } catch (e: java.lang.Exception) {
            LogUtil.e(TAG, "isOplusMirageSupport() Exception=$e")
        }
        return false
    }

    fun setPrivacyProtectionList(isEnableRecorder: Boolean, list: List<String>): Boolean {
        try {
            if (ReflectUtils.isClassSupported(MIRAGE_WINDOW_MANAGER_CLS)) {
                // Returns true only when getInstance() gives an instance and both updates finish;
                // a null instance falls through to false.
                OplusMirageWindowManager.getInstance()?.run {
                    // Enabling passes the list with cast flag 16; disabling clears the list with
                    // null and sets the flag to 0.
                    if (isEnableRecorder) {
                        updatePrivacyProtectionList(list, false)
                        updateMirageWindowCastFlag(16, null)
                    } else {
                        updatePrivacyProtectionList(null, false)
                        updateMirageWindowCastFlag(0, null)
                    }
                    return true
                }
            } else {
                LogUtil.w(TAG, "setPrivacyProtectionList() not support component.")
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "isOplusMirageSupport() Exception=$e")
        }
        return false
    }

    // Asks the other side again for its functions, at most once every 10 seconds
    private fun refreshOtherSideSupportFunction() {
        // Only a 0 mask counts as missing; a nonzero mask lacking the asked bit sends nothing.
        if (_otherSideSupportFunctionFlag == 0) {
            System.currentTimeMillis().let {
                // abs also lets a clock set back by over 10 s send; last check 5000, now 12000
                // gives 7000 and nothing is sent, now 16000 sends and stores 16000.
                if (abs(it - lastOtherSideCheckTime) > 10 * 1000L) {
                    lastOtherSideCheckTime = it
                    LogUtil.w(TAG, "otherSideSupportFunction is 0, need try once.")
                    DataTransferUtils.sendRetryFunctionData()
                }
            }
        }
    }

    /**
     * Tests a mask given by the caller, not the stored peer mask, and never triggers a resend.
     */
    fun supportsRemoteControl(flag: Int): Boolean {
        return hasFlag(flag, FUNC_REMOTE_CONTROL)
    }

    fun supportsSwitchRole(flag: Int): Boolean {
        return hasFlag(flag, FUNC_SWITCH_ROLE)
    }

    fun Int.hasRemoteControlFlag(): Boolean {
        return hasFlag(this, FUNC_REMOTE_CONTROL)
    }

    /**
     * Goes through the peer getter, so a 0 mask may send a resend request; no local cloud switch
     * is checked.
     */
    val isRemoteControlSupported: Boolean
        get() = isOtherSideSupportRemoteControl

}
