/*
 * Exposes the screen-sharing SDK as a singleton that routes each call to the share-screen app
 * bridge, the AAR bridge, or both. init must run first, because sdkConfig and context are lateinit
 * and the routing methods read sdkConfig. The app path is used only when onlyAar is false and the
 * app passes the package and switch checks. The AAR path depends only on AarBridge support.
 * Listener calls go to every supported bridge, while status and upload calls prefer the app and
 * fall back to the AAR.
 */
package com.oplus.sharescreen.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import app.shareutil.PackageUtils
import app.shareutil.ShareLog
import com.oplus.sharescreen.sdk.aidl.IRequestCallback
import com.oplus.sharescreen.sdk.aidl.ISharingChangeListener
import com.oplus.sharescreen.sdk.bean.ResultCode
import com.oplus.sharescreen.sdk.manager.SwitchManager
import com.oplus.sharescreen.sdk.service.AarBridge
import com.oplus.sharescreen.sdk.service.ShareScreenBridge
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

/**
 * 浸享屏集成 SDK 的单例对象，提供基础方法；
 */
@SuppressLint("StaticFieldLeak")
@Keep
object ShareScreenAgent {
    private const val TAG = "ShareScreenAgent"
    private const val SDK_VERSION = "1.0.7"
    val sdkVersion = SDK_VERSION
    lateinit var sdkConfig: ShareScreenConfig
    lateinit var context: Context

    /**
     * 初始化浸享SDK
     * @param ctx Context
     * @param conf ShareScreenConfig
     */
    fun init(ctx: Context, conf: ShareScreenConfig) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold on to an Activity.
        this.context = ctx.applicationContext
        sdkConfig = conf
        ShareLog.info(TAG, "init() SDK_VERSION=$sdkVersion, $sdkConfig")
    }

    fun isAarSupport(): Boolean {
        return AarBridge.getInstance().isSupportAarAgent()
    }

    fun isAppSupportImmersiveShare(): Boolean {
        return PackageUtils.isSupported() && SwitchManager.getInstance().isAppSwitchable()
    }

    fun isAppSupportSwitchWaiting(): Boolean {
        return PackageUtils.isSupported() && SwitchManager.getInstance().isAppAvailable()
    }

    @Deprecated(
        "expired interface for verify switching waiting page!",
        ReplaceWith("isAppSupportSwitchWaiting"),
        DeprecationLevel.WARNING)
    /**
     * Performs the same check as isAppSupportSwitchWaiting, and the routing methods below still
     * call this one.
     */
    fun isShareScreenAppSupport(): Boolean {
        return PackageUtils.isSupported() && SwitchManager.getInstance().isAppAvailable()
    }

    fun startImmersiveShare(context: Context, callback: StatusCallback? = null) {
        SwitchManager.getInstance().switchToApp(context, callback)
    }

    fun startWaiting(context: Context, bundle: Bundle, callback: StatusCallback? = null) {
        SwitchManager.getInstance().switchToWaiting(context, bundle, callback)
    }

    fun startInCalling(context: Context, bundle: Bundle, callback: StatusCallback? = null) {
        SwitchManager.getInstance().switchToInCalling(context, bundle, callback)
    }

    fun stopShare() {
        SwitchManager.getInstance().switchToAvailable()
    }

    /**
     * set up the receiver for state switching
     */
    fun registerSharingChangeListener(listener: ISharingChangeListener) {
        // Both conditions can hold at once, so one listener can end up registered with both
        // bridges.
        if (!sdkConfig.onlyAar && isShareScreenAppSupport()) {
            ShareScreenBridge.instance.registerSharingChangeListener(listener)
        }
        if (isAarSupport()) {
            AarBridge.getInstance().registerSharingChangeListener(listener)
        }
    }

    /**
     * remove the receiver for state switching
     */
    fun unregisterSharingChangeListener(listener: ISharingChangeListener) {
        // Uses the same conditions as registration, so the listener is removed from the same
        // bridges it was added to, as long as support has not changed in between.
        if (!sdkConfig.onlyAar && isShareScreenAppSupport()) {
            ShareScreenBridge.instance.unregisterSharingChangeListener(listener)
        }
        if (isAarSupport()) {
            AarBridge.getInstance().unregisterSharingChangeListener(listener)
        }
    }

    /**
     * returns the current sharing status, asking the app first and then the AAR
     */
    suspend fun getSharingStatus(): Int {
        // The first answer other than NOT_SHARING wins, so if the app reports a status the AAR is
        // not asked. When neither bridge is available, the result is NOT_SHARING, not NOT_SUPPORT.
        var status = ResultCode.NOT_SHARING.code
        if (!sdkConfig.onlyAar && isShareScreenAppSupport()) {
            status = ShareScreenBridge.instance.getSharingStatus()
            if (status != ResultCode.NOT_SHARING.code) {
                return status
            }
        }
        if (isAarSupport()) {
            status = AarBridge.getInstance().getAarSharingState()
            if (status != ResultCode.NOT_SHARING.code) {
                return status
            }
        }
        return ResultCode.NOT_SHARING.code
    }

    fun getSharingStatusAsync(callback: StatusCallback? = null) {
        // Unlike getSharingStatus, only one source is asked. With no supported bridge the callback
        // gets NOT_SUPPORT rather than NOT_SHARING, and the AAR branch answers on the calling
        // thread.
        if (!sdkConfig.onlyAar && isShareScreenAppSupport()) {
            ShareScreenBridge.instance.getSharingStatusAsync(callback)
        } else if (isAarSupport()) {
            callback?.onStatus(AarBridge.getInstance().getAarSharingState())
        } else {
            callback?.onStatus(ResultCode.NOT_SUPPORT.code)
        }
    }

    fun uploadInstructionState(bundle: Bundle, callback: IRequestCallback? = null) {
        // The app takes precedence; if neither bridge is supported the bundle is dropped and the
        // callback is never invoked.
        if (!sdkConfig.onlyAar && isShareScreenAppSupport()) {
            ShareScreenBridge.instance.uploadInstructionState(bundle, callback)
        } else if (isAarSupport()) {
            AarBridge.getInstance().uploadInstructionState(bundle, callback)
        }
    }
}
