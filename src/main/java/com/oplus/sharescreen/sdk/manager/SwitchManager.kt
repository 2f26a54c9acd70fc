/*
 * Routes SDK requests to open the screen-share waiting page or in-calling page, choosing between
 * an app-side controller and an aar-side controller. A public switch method validates the
 * parcelable carried in the bundle, marks the bundle, and picks a target. It then calls
 * checkSharingStatusFirst, which asks the bridge for the sharing status on a background coroutine.
 * If sharing is already active, that status goes to the callback; otherwise switchToAarNext or
 * checkPrivacyThenSwitch opens a page on the main thread and reports a switch code. One lazily
 * built instance holds both controllers and the coroutine scope, and the next-page flag is 1 for
 * waiting and 3 for in-calling.
 */
package com.oplus.sharescreen.sdk.manager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.oplus.sharescreen.sdk.ShareScreenAgent
import com.oplus.sharescreen.sdk.StatusCallback
import com.oplus.sharescreen.sdk.bean.InCallingInfo
import com.oplus.sharescreen.sdk.bean.PushContentInfo
import com.oplus.sharescreen.sdk.bean.ResultCode
import com.oplus.sharescreen.sdk.bean.WaitingInfo
import com.oplus.sharescreen.sdk.service.ShareScreenBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.BundleUtils
import app.shareutil.ShareLog

internal class SwitchManager {

    companion object {
        /**
         * Synchronized lazy initialisation means concurrent first calls from several threads all
         * receive the same single instance.
         */
        private val sharedManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SwitchManager()
        }

        fun getInstance(): SwitchManager {
            return sharedManager
        }
    }

    private var appSwitcher: InfoController = AppInfoController()
    private var aarSwitcher: InfoController = AarInfoController()
    /**
     * With a SupervisorJob, one failed launch does not cancel the scope, so later checks can still
     * run.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun switchToWaiting(context: Context, bundle: Bundle, callback: StatusCallback?) {
        val waitingInfo = BundleUtils.getParcelable(bundle, "extra_sdk_waiting_info", WaitingInfo::class.java)
        ShareLog.debug("SwitchManager", "switchToWaiting() $waitingInfo")
        // Invalid input is reported as ERROR_PARAM on the caller's thread, and nothing is launched
        // or written to the bundle.
        if (!waitingInfo.checkValid()) {
            ShareLog.warning("SwitchManager", "switchToWaiting() params checkValid false")
            callback?.onStatus(ResultCode.ERROR_PARAM.code)
            return
        }
        // The caller's own bundle is changed in place, and every later step forwards this same
        // bundle.
        bundle.putBoolean("extra_sdk_from_flag", true)
        // Next flag 1: waiting page
        if (!ShareScreenAgent.sdkConfig.onlyAar && appSwitcher.isWaiting()) {
            // The app path wins unless onlyAar is set. For example, onlyAar true with aar waiting
            // goes to the aar path, and neither controller waiting gives NOT_SUPPORT.
            checkSharingStatusFirst(
                1, context, bundle, callback
            )
        } else if (aarSwitcher.isWaiting()) {
            checkSharingStatusFirst(
                1, context, bundle, callback, true
            )
        } else {
            callback?.onStatus(ResultCode.NOT_SUPPORT.code)
        }
    }

    fun switchToInCalling(context: Context, bundle: Bundle, callback: StatusCallback?) {
        val inCallingInfo = BundleUtils.getParcelable(bundle, "extra_sdk_in_calling_info", InCallingInfo::class.java)
        val pushContentInfo =
            BundleUtils.getParcelable(bundle, "extra_sdk_push_content_info", PushContentInfo::class.java)
        ShareLog.debug("SwitchManager", "switchToInCalling() $inCallingInfo, $pushContentInfo")
        if (!inCallingInfo.checkValid()) {
            callback?.onStatus(ResultCode.ERROR_PARAM.code)
            ShareLog.warning("SwitchManager", "switchToInCalling() params checkValid false")
            return
        }
        bundle.putBoolean("extra_sdk_from_flag", true)
        // Next flag 3: in-calling page
        if (!ShareScreenAgent.sdkConfig.onlyAar && appSwitcher.isInCalling()) {
            // Same selection as switchToWaiting, but it passes flag 3 and checks the in-calling
            // state instead of the waiting state.
            checkSharingStatusFirst(
                3, context, bundle, callback
            )
        } else if (aarSwitcher.isInCalling()) {
            checkSharingStatusFirst(
                3, context, bundle, callback, true
            )
        } else {
            callback?.onStatus(ResultCode.NOT_SUPPORT.code)
        }
    }

    /**
     * Returns at once and delivers its result asynchronously. An active sharing status
     * (APP_IN_SHARING or SDK_IN_SHARING) is reported the same way on both paths; only the
     * follow-up step differs with toAar.
     */
    @VisibleForTesting
    fun checkSharingStatusFirst(
        nextFlag: Int,
        context: Context,
        bundle: Bundle,
        callback: StatusCallback? = null,
        toAar: Boolean = false
    ) {
        ShareLog.debug("SwitchManager", "checkSharingStatusFirst() nextFlag=$nextFlag, toAar=$toAar")
        scope.launch {
            // The bridge query runs on the Default dispatcher, away from the main thread.
            val sharingStatus = ShareScreenBridge.instance.getSharingStatus()
            ShareLog.debug("SwitchManager", "checkSharingStatus() sharingStatus=$sharingStatus")
            if (toAar) {
                if (sharingStatus == ResultCode.APP_IN_SHARING.code
                    || sharingStatus == ResultCode.SDK_IN_SHARING.code
                ) {
                    // The callback is always invoked on the main thread here.
                    withContext(Dispatchers.Main) {
                        callback?.onStatus(sharingStatus)
                    }
                } else {
                    switchToAarNext(nextFlag, context, bundle, callback)
                }
            } else {
                if (sharingStatus == ResultCode.APP_IN_SHARING.code
                    || sharingStatus == ResultCode.SDK_IN_SHARING.code
                ) {
                    withContext(Dispatchers.Main) {
                        callback?.onStatus(sharingStatus)
                    }
                } else {
                    checkPrivacyThenSwitch(nextFlag, context, bundle, callback)
                }
            }
        }
    }

    /**
     * Works synchronously and checks neither sharing status nor privacy state.
     */
    fun switchToApp(context: Context, callback: StatusCallback?) {
        if (appSwitcher.isRouterImmersive()) {
            appSwitcher.openRouter(context)
            callback?.onStatus(ResultCode.APP_SWITCH.code)
        } else {
            callback?.onStatus(ResultCode.NOT_SUPPORT.code)
        }
    }

    @VisibleForTesting
    fun switchToAarNext(nextFlag: Int, context: Context, bundle: Bundle, callback: StatusCallback?) {
        ShareLog.debug("SwitchManager", "switchToAarNext() $nextFlag")
        // A fresh main-thread scope, not a child of scope, so it does not share the supervisor
        // job.
        CoroutineScope(Dispatchers.Main).launch {
            // The flag must be in the bundle before the privacy page starts, because the page
            // receives this bundle. AAR_SWITCH is reported after startPrivacyPage returns.
            bundle.putInt("extra_next_flag", nextFlag)
            getAarSwitcher().startPrivacyPage(context, bundle)
            callback?.onStatus(ResultCode.AAR_SWITCH.code)
        }
    }

    @VisibleForTesting
    fun checkPrivacyThenSwitch(
        nextFlag: Int,
        context: Context,
        bundle: Bundle,
        callback: StatusCallback?
    ) {
        scope.launch {
            // Privacy state is fetched on the background scope; page launching then moves to Main.
            val privacyState = ShareScreenBridge.instance.getPrivacyState()
            ShareLog.debug("SwitchManager", "checkPrivacyThenSwitch() $nextFlag, $privacyState")
            withContext(Dispatchers.Main) {
                // Waiting requests and unaccepted privacy go through the privacy page first
                if (privacyState == ResultCode.PRIVACY_DISAGREE.code || nextFlag == 1) {
                    bundle.putInt("extra_next_flag", nextFlag)
                    // An Activity context lets the app controller start the page directly; any
                    // other context goes through the bridge.
                    if (context is Activity) {
                        getAppSwitcher().startPrivacyPage(context, bundle)
                    } else {
                        ShareScreenBridge.instance.switchToPrivacy(bundle)
                    }
                } else if (nextFlag == 3) {
                    ShareScreenBridge.instance.switchToInCalling(bundle)
                }
                // APP_SWITCH is reported whichever branch ran.
                callback?.onStatus(ResultCode.APP_SWITCH.code)
            }
        }
    }

    /**
     * Stops whichever controller is waiting, preferring the app one unless onlyAar is set; if
     * neither is waiting, nothing happens.
     */
    fun switchToAvailable() {
        if (!ShareScreenAgent.sdkConfig.onlyAar && appSwitcher.isWaiting()) {
            appSwitcher.stop()
        } else if (aarSwitcher.isWaiting()) {
            aarSwitcher.stop()
        }
    }

    fun isAppAvailable(): Boolean {
        // Unlike the switch methods, this ignores onlyAar.
        return appSwitcher.isWaiting()
    }

    fun isAppSwitchable(): Boolean {
        return appSwitcher.isRouterImmersive()
    }

    /**
     * switchToAarNext and checkPrivacyThenSwitch reach the controllers through these getters
     * rather than the fields.
     */
    fun getAppSwitcher(): InfoController {
        return appSwitcher
    }

    fun getAarSwitcher(): InfoController {
        return aarSwitcher
    }
}
