/*
 * Turns system app-enter and app-exit callbacks, plus UI-hidden and foreground or background
 * signals, into AppSwitchListener events handed to dispatchReceivedAction. startListening
 * registers one callback object with AppSwitchCompat and stopListening unregisters. inAppFlag
 * pairs the events: an enter sets it, and an exit event is sent only while it is true and then
 * clears it, so one enter gives at most one onSelfAppExit2. During in-app sharing, mirage share
 * enters and some canvas exits toggle ShareInAppUtil.muted instead.
 */
package com.coloros.sharescreen.statemanager.observer

import android.content.ComponentCallbacks2
import android.content.Intent
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.compat.appswitch.AppSwitchCallback
import com.coloros.sharescreen.common.compat.appswitch.AppSwitchCompat
import com.coloros.sharescreen.common.compat.appswitch.bean.LocalAppEnterInfo
import com.coloros.sharescreen.common.compat.appswitch.bean.LocalAppExitInfo
import com.coloros.sharescreen.common.utils.AudioStateUtil
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AppSwitchObserver : ListenerRegistry<AppSwitchObserver.AppSwitchListener>() {
    private const val TAG = "AppSwitchObserver"
    /**
     * Enters carrying any of these actions, ACTION_VIEW included, are dropped before any flag
     * change.
     */
    private val shareActions = listOf(
        "sharescreen.intent.action.ROUTER_IMMERSIVE_SHARE",
        "sharescreen.intent.action.LINK_SHARE",
        Intent.ACTION_VIEW
    )
    /**
     * True between a reported enter and its exit; checks compare with true or false, so null
     * matches neither.
     */
    private var inAppFlag: Boolean? = false
    /**
     * Dispatcher for the delayed exit check; each exit starts a new CoroutineScope on it.
     */
    private var dispatcher: CoroutineDispatcher = Dispatchers.Main
    private val appSwitchListener = object : AppSwitchCallback {
        override fun onAppExit(exitInfo: LocalAppExitInfo) {
            LogUtil.d(
                TAG,
                "onAppExit() $exitInfo, isShareInApp=${ShareInAppUtil.sharing}"
            )
            // Share-in-app exit: canvas target, the resumed package is not the shared app and the
            // top activity is not ShareAppActivity; it unmutes and requests refreshListening
            // without touching inAppFlag.
            if (ShareInAppUtil.sharing && exitInfo.targetName == "com.oplus.pscanvas" &&
                exitInfo.resumingPackageName != ShareInAppUtil.params.sharedAppPackageName &&
                ConfigUtil.currentActivityStore.getTopComponent()?.shortClassName != "com.oplus.shareapp.ShareAppActivity"
            ) {
                ShareInAppUtil.muted = false
                dispatchReceivedAction {
                    refreshListening()
                }
            } else {
                CoroutineScope(dispatcher).launch {
                    // Waits 500 ms, then drops the exit if the app is no longer in the background,
                    // so a quick return sends no onSelfAppExit2.
                    delay(500)
                    if (!BaseApplication.instance.isInBackground()) {
                        LogUtil.d(TAG, "onAppExit return due to the app is visible")
                        return@launch
                    }
                    if (inAppFlag == true) {
                        inAppFlag = false
                        LogUtil.d(TAG, "onSelfAppExit")
                        dispatchReceivedAction {
                            onSelfAppExit2()
                        }
                    }
                }
            }
        }

        override fun onAppEnter(enterInfo: LocalAppEnterInfo) {
            val action: String? = enterInfo.intent?.action
            LogUtil.d(
                TAG,
                "onAppEnter() ${enterInfo.intent}, $action isShareInApp=${ShareInAppUtil.sharing}"
            )
            if (isObserverIntentMatched(enterInfo.intent)) return
            when {
                // Mirage share enters during sharing mute and send onShareInAppEnter, leaving
                // inAppFlag unchanged.
                ShareInAppUtil.sharing
                        && (action == "android.intent.action.OPLUS_MIRAGE_APP_SHARE"
                        || action == "oplus.intent.action.OPLUS_MIRAGE_APP_SHARE")
                -> {
                    ShareInAppUtil.muted = true
                    dispatchReceivedAction {
                        onShareInAppEnter()
                    }
                }

                else -> {
                    // Sets the flag and sends onAppEnter2 even when it was already true, unlike
                    // dispatchAction(1).
                    inAppFlag = true
                    dispatchReceivedAction {
                        onAppEnter2()
                    }
                }
            }
        }
    }

    /**
     * A null intent or null action never matches, so such enters go on to the when.
     */
    private fun isObserverIntentMatched(intent: Intent?) = intent != null && intent.action in shareActions

    interface AppSwitchListener {
        fun onAppEnter2()
        /**
         * Only onAppEnter2 must be implemented; the other callbacks default to doing nothing.
         */
        fun onSelfAppExit2() {}
        fun refreshListening() {}
        fun onShareInAppEnter() {}
    }

    override fun startListening() {
        AppSwitchCompat.getInstance().register(appSwitchListener)
    }

    override fun stopListening() {
        // unregister takes no argument, so appSwitchListener is not named here.
        AppSwitchCompat.getInstance().unregister()
    }

    fun restart() {
        // Registers again without unregistering first.
        startListening()
    }

    /**
     * The app's UI was hidden: handled as the app going to the background.
     */
    fun onTrimMemory(level: Int) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            dispatchAction(0)
        }
    }

    fun dispatchAction(action: Int) {
        // Read on each call, though only action 0 uses it.
        val audioActive = AudioStateUtil.isAudioActive(BaseApplication.instance)
        LogUtil.d(TAG, "dispatchAction $action, $inAppFlag, $audioActive")
        when (action) {
            // app went to the background
            0 -> {
                // Exit is held back while audio is active: with the flag true and audio playing,
                // nothing is sent and the flag stays true.
                if (inAppFlag == true && !audioActive) {
                    inAppFlag = false
                    dispatchReceivedAction {
                        onSelfAppExit2()
                    }
                }
            }

            // app came to the foreground
            1 -> {
                // Only a false flag flips; true or null sends nothing, and action values other
                // than 0 and 1 do nothing.
                if (inAppFlag == false) {
                    inAppFlag = true
                    dispatchReceivedAction {
                        onAppEnter2()
                    }
                }
            }
        }
    }
}
