/*
 * Runs in-app sharing on a virtual display named "Mirage_appshare_display". A system observer
 * reports cast success, exit, failure, top-activity changes and toast events, and the controller
 * reacts to each. On cast success, startShareInApp points the share controller at that display and
 * copies the display's rotation. It also registers an input method receiver, a connect callback
 * and a display listener. resetStateWhenShareInAppEnd cancels the coroutine scope, restores the
 * default display and main-display rotation, and undoes every registration. State shared with
 * other code lives in ShareInAppUtil and the companion flag isEndShareInAppByClick.
 */
package com.coloros.sharescreen.floatwindow.panel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.display.DisplayManager
import android.hardware.input.OplusInputManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Display
import android.view.KeyEvent

import androidx.annotation.VisibleForTesting

import app.compat2.BuildVersion
import app.connect.ConnectCallback
import app.connect.ShareController
import share.ShareStateHolder

import com.coloros.sharescreen.common.extensions.startActivitySafely
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.MirageWindowWrapper
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.floatwindow.FloatWindowActivity
import com.coloros.sharescreen.floatwindow.FloatWindowApplication
import com.coloros.sharescreen.floatwindow.R
import com.coloros.sharescreen.floatwindow.floatwindow.FloatSmallViewAnimationManager
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.floatwindow.receiver.InputMethodReceiver
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import com.coloros.sharescreen.statemanager.datatransfer.VersionSupporter
import com.oplus.compat.hardware.input.InputManagerNative as CompatInputManagerNative
import com.oplus.miragewindow.IOplusMirageDisplayObserver
import com.oplus.miragewindow.OplusMirageDisplayCastInfo
import com.oplus.miragewindow.OplusMirageWindowManager
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplusx.sysapi.hardware.input.InputManagerNative

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 虚拟屏相关操作控制处理类
 */
class MirageWindowController(
    private val connectState: ShareStateHolder,
    private val ortcInterface: ShareController
) {
    /**
     * Read again on every access from the application object rather than stored.
     */
    private val context: Context get() = FloatWindowApplication.appContext
    /**
     * Holds the last event id from the observer. handleToastValue shows the cannot-exit toast and
     * sends the display-toast data only while this equals 104, which is also its starting value.
     */
    private var toastEventId = 104
    /**
     * Built in startShareInApp and set back to null on unregister. registerInputMethodReceiver
     * returns early while it is null, so the receiver can only be registered after startShareInApp
     * creates it.
     */
    private var inputMethodReceiver: BroadcastReceiver? = null
    /**
     * Built once and reused across register calls. unregisterConnectListener clears it, so the
     * next registration builds a fresh callback.
     */
    private var connectListener: ConnectCallback? = null
    /**
     * Makes register and unregister of displayListener idempotent. It is flipped before the
     * DisplayManager call in both directions.
     */
    @Volatile
    private var displayListenerRegistered = false
    /**
     * Counts toast events whose startFrom is 0. Only the first one, at count 0, opens the float
     * window. onMirageDisplayExit sets it back to 0. resetStateWhenShareInAppEnd uses it to pick
     * the main display name and to decide whether to reopen the activity.
     */
    var clickIconCount = 0
    /**
     * Set by the connect callback's onRequestSwitchRole and read once in
     * resetStateWhenShareInAppEnd, which then removes the switch callback and clears it.
     */
    private var switchRolePending = false
    /**
     * Stays null until the first startShareInApp. Launches through the safe call in the toast
     * callback are skipped while it is null.
     */
    private var scope: CoroutineScope? = null

    /**
     * Only takes effect after registerMirageObserver has been called, and stops after
     * unregisterMirageObserver.
     */
    private val mirageDisplayObserver = object : IOplusMirageDisplayObserver.Stub() {
        override fun onMirageDisplayToastEvent(event: Int, displayId: Int, bundle: Bundle?) {
            // A missing bundle gives null and a missing key gives -1. Neither equals 0, so neither
            // opens the window below.
            val startFromValue = bundle?.getInt("OplusMirageAppSharePolicy:startFrom", -1)
            LogUtil.info(TAG, "startFromValue = $startFromValue-----==eventId=$event---isClickIcon =$clickIconCount")
            setToastEventId(event)
            // The counter blocks repeat openings: after the first match the count is 1, so a
            // second startFrom-0 event skips this block.
            if (startFromValue == 0 && clickIconCount == 0) {
                clickIconCount += 1
                val dm = FloatWindowApplication.appContext.getSystemService(Context.DISPLAY_SERVICE)
                    as DisplayManager
                val shareInAppDisplay = ShareInAppUtil.findDisplayByName(dm, "Mirage_appshare_display")
                if (shareInAppDisplay != null) {
                    LogUtil.debug(TAG, "displayName= ${shareInAppDisplay.name}")
                    // Runs on the IO scope after a 200 ms pause, first setting the share
                    // controller's display id and then starting FloatWindowActivity in a new task.
                    scope?.launch {
                        delay(200)
                        ortcInterface.setDisplayId(shareInAppDisplay.displayId)
                        val intent = Intent(context, FloatWindowActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivitySafely(TAG, intent)
                    }
                }
            }
            // The toast value is handled for every event, whether or not the startFrom branch
            // above ran.
            val toastValue = bundle?.getString("appshare_toast_event_key")
            LogUtil.info(TAG, "onMirageDisplayToastEvent() $toastValue")
            handleToastValue(toastValue)
        }

        override fun onMirageDisplayTopActivityUidChanged(topActivityUid: Int, mirageDisplayId: Int) {
            LogUtil.debug(
                TAG,
                "onMirageDisplayTopActivityUidChanged(), topActivityUid=$topActivityUid, " +
                        "mirageDisplayId=$mirageDisplayId "
            )
            updateTopActivityUid(topActivityUid)
        }

        override fun onMirageDisplayExit(reason: Int) {
            LogUtil.debug(TAG, "onMirageDisplayExit()")
            // The reset runs only while the in-app switch state is not CLOSE. The icon counter is
            // cleared in both cases.
            if (PanelContentManager.switchStateController.getSwitchState() != SwitchState.CLOSE) {
                resetStateWhenShareInAppEnd()
            }
            clickIconCount = 0
        }

        override fun onMirageDisplayConfigChanged(startParams: OplusMirageDisplayCastInfo?, mirageDisplayId: Int) {
            LogUtil.debug(TAG, "onMirageDisplayConfigChanged()")
        }

        override fun onMirageDisplayCastSuccess(startParams: OplusMirageDisplayCastInfo?, mirageDisplayId: Int) {
            LogUtil.debug(TAG, "onMirageDisplayCastSuccess()")
            // A successful cast is what starts the share. Listeners and the coroutine scope are
            // created only from here.
            startShareInApp()
        }

        override fun onMirageDisplayCastFailed(reason: Int) {
            LogUtil.debug(TAG, "onMirageDisplayCastFailed()")
            // A failed cast only marks the in-app entrance closed. Nothing is registered on this
            // path.
            setPanelClosed()
        }
    }

    /**
     * Registered on the main looper by registerDisplayListener, so these callbacks run on the main
     * thread.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            LogUtil.debug(TAG, "onDisplayAdded()")
            // Every added display id is stored here, including ones that do not match the check
            // below.
            ShareInAppUtil.pid = displayId
            val dm = FloatWindowApplication.appContext.getSystemService(Context.DISPLAY_SERVICE)
                as DisplayManager
            val display = dm.getDisplay(displayId)
            // Only a display named after the current screen capturer triggers a rebind onto the app
            // share display.
            if (display != null && display.name == ortcInterface.getScreenCapturerName()) {
                LogUtil.debug(TAG, "rebind assistance_screencapture")
                val shareInAppDisplay = ShareInAppUtil.findDisplayByName(dm, "Mirage_appshare_display")
                LogUtil.debug(TAG, "rebindDisplayIfNeeded $displayId ${shareInAppDisplay?.displayId}")
                if (shareInAppDisplay == null) {
                    LogUtil.info(TAG, "shareInAppDisplay is null, return")
                    return
                }
                // Both ids are passed on; whether a rebind actually happens is left to
                // MirageWindowWrapper.
                MirageWindowWrapper.rebindDisplayIfNeeded(display.displayId, shareInAppDisplay.displayId)
            }
        }

        override fun onDisplayChanged(displayId: Int) {
            LogUtil.debug(TAG, "onDisplayChanged $displayId")
        }

        override fun onDisplayRemoved(displayId: Int) {
            LogUtil.debug(TAG, "onDisplayRemoved $displayId")
        }
    }

    /**
     * Injects a back-key down followed by an up, only while in-app sharing is active on a
     * supported build. One of three injection paths is chosen by platform version, and each passes
     * the same mode argument 2.
     */
    @VisibleForTesting
    fun injectBackKey() {
        if (BuildVersion.isDefaultSupported() && ShareInAppUtil.sharing) {
            LogUtil.debug(TAG, "shareInApp onKeyCodeBack()")
            val backDown = createKeyEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN)
            val backUp = createKeyEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP)
            if (BuildVersion.isAndroid14OrLaterOplus()) {
                val oplusInputManager = OplusInputManager()
                oplusInputManager.injectInputEvent(backDown, 2)
                oplusInputManager.injectInputEvent(backUp, 2)
            } else if (BuildVersion.isAndroid14OrLater()) {
                InputManagerNative.injectInputEventById(backDown, 2, 0)
                InputManagerNative.injectInputEventById(backUp, 2, 0)
            } else {
                CompatInputManagerNative.injectInputEventById(backDown, 2, 0)
                CompatInputManagerNative.injectInputEventById(backUp, 2, 0)
            }
        }
    }

    /**
     * Stamps both down and event time with the current uptime and uses a repeat count of 0. Each
     * call therefore yields a fresh single press, not a repeat.
     */
    fun createKeyEvent(keyCode: Int, action: Int): KeyEvent {
        val now = SystemClock.uptimeMillis()
        return KeyEvent(
            now, /* downTime */
            now, /* eventTime */
            action, /* action */
            keyCode, /* keyCode */
            0 /* repeat */
        )
    }

    @VisibleForTesting
    fun startShareInApp() {
        // A new scope is created on each call and replaces the field's previous value.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // The entrance is marked OPEN even when the app-share display cannot be found. Every other
        // step runs only when that display exists.
        PanelContentManager.updateInAppEntranceState(SwitchState.OPEN)
        val dm = FloatWindowApplication.appContext.getSystemService(Context.DISPLAY_SERVICE)
            as DisplayManager
        ShareInAppUtil.findDisplayByName(dm, "Mirage_appshare_display")?.let {
            ortcInterface.setDisplayId(it.displayId)
            ShareInAppUtil.sharing = true
            // The pid is looked up from params.sharedAppPackageName, so the package name must
            // already be in params before this runs.
            val pid = ConfigUtil.getPidFromPkg(FloatWindowApplication.appContext, ShareInAppUtil.params.sharedAppPackageName)
            ShareInAppUtil.params.sharedAppPid = pid
            ShareInAppUtil.params.shareInAppDisplayId = it.displayId
            ShareInAppUtil.params.rotation = it.rotation
            // The receiver must be created first, because registerInputMethodReceiver returns
            // early while the field is null.
            inputMethodReceiver = InputMethodReceiver()
            registerInputMethodReceiver(context)
            registerConnectListener()
            registerDisplayListener()
            LogUtil.debug(TAG, "mirageDisplay.rotation: ${it.rotation}")
            // The display's rotation is pushed to screen, touch and StateManager, so all three
            // start from the same value.
            ortcInterface.setScreenRotation(it.rotation)
            ortcInterface.setTouchRotation(it.rotation)
            StateManager.getInstance().onRotate(ShareInAppUtil.params.rotation)
            FloatWindowManager.runShareAnimationSet()
            FloatWindowManager.operateTraceChanged(true, 2)
            FloatWindowManager.sendSecurityMsg(FloatWindowManager.isRenderSwitched)
        }
    }

    /**
     * Dispatches on the observer's toast string. "intercept_backkey_primary" injects a back key.
     * "intercept_backkey_mirage" and null share one branch, because the other-key constant is
     * null. Any other string is only logged. For example, a null value with event id 104, a peer
     * that supports in-app sharing, and a muted app shows the toast and sends the display-toast
     * data.
     */
    @VisibleForTesting
    fun handleToastValue(toastValue: String?) {
        when (toastValue) {
            OPLUS_MASM_TOAST_EVENT_INTERCEPT_BACKKEY_PRIMARY -> injectBackKey()

            OPLUS_MASM_TOAST_EVENT_INTERCEPT_BACKKEY_MIRAGE, OPLUS_MASM_TOAST_EVENT_INTERCEPT_OTHER_KEY -> {
                // If the peer supports in-app sharing, the toast and message depend on event id
                // 104. Otherwise a toast is shown on the virtual display whatever the event id.
                if (VersionSupporter.isOtherSideSupportShareInApp) {
                    if (ShareInAppUtil.muted && toastEventId == 104) {
                        ToastUtils.showShortToast(context, R.string.share_in_app_viewer_cant_exit)
                    }
                    if (toastEventId == 104) {
                        DataTransferUtils.sendShareInAppDataDisplayToast()
                    }
                } else {
                    ShareInAppUtil.toastOnVirtualDisplay(
                        this@MirageWindowController.context,
                        "Mirage_appshare_display",
                        R.string.share_in_app_viewer_cant_exit
                    )
                }
            }
            else -> LogUtil.info(TAG, "toastValue does not match required type")
        }
    }

    /**
     * Synchronized with the other listener and receiver methods. A repeat call reuses the existing
     * callback and hands it to StateManager again.
     */
    @VisibleForTesting
    @Synchronized
    fun registerConnectListener() {
        if (connectListener == null) {
            connectListener = object : ConnectCallback {

                override fun onRequestSwitchRole(onSameDevice: Boolean) {
                    LogUtil.debug(TAG, "onRequestSwitchRole()")
                    // Only records the request. The switch callback is removed later, during
                    // resetStateWhenShareInAppEnd.
                    setSwitchRolePending(true)
                }
            }
        }
        connectListener?.let {
            StateManager.getInstance().setCallback(it)
        }
    }

    /**
     * Guarded by displayListenerRegistered so repeat calls register once. Any exception from
     * DisplayManager is logged and not rethrown.
     */
    @VisibleForTesting
    fun registerDisplayListener() {
        LogUtil.debug(TAG, "registerDisplayListener")
        val dm = FloatWindowApplication.appContext.getSystemService(Context.DISPLAY_SERVICE)
            as DisplayManager
        try {
            if (!displayListenerRegistered) {
                displayListenerRegistered = true
                dm.registerDisplayListener(displayListener, Handler(Looper.getMainLooper()))
            }
        } catch (e: Exception) {
            LogUtil.warn(TAG, "registerDisplayListener Exception happen e: ${e.message}")
        }
    }

    /**
     * Listens only for the input method share-state action. Senders must hold the named permission
     * for their broadcasts to be delivered.
     */
    @VisibleForTesting
    @Synchronized
    fun registerInputMethodReceiver(context: Context) {
        if (inputMethodReceiver == null) {
            return
        }
        val filter = IntentFilter()
        filter.addAction("com.android.server.inputmethod.InputMethodManagerService.INPUT_METHOD_SHARE_STATE")
        context.registerReceiver(inputMethodReceiver, filter, "com.oplus.permission.safe.SHARE", null, 2)
    }

    /**
     * Tears down in-app sharing: closes the panel, restores the default display and system audio
     * uid, and unmutes the shared app. It then restores the main display's rotation and undoes the
     * display, connect and input method registrations. It also hangs up when the share was not
     * stopped on purpose.
     */
    fun resetStateWhenShareInAppEnd() {
        LogUtil.debug(TAG, "resetStateWhenShareInAppEnd")
        // Cancelling the scope drops any pending delayed launch from the toast callback.
        scope?.cancel()
        setPanelClosed()
        ortcInterface.setDisplayId(Display.DEFAULT_DISPLAY)
        unregisterInputMethodReceiver(context)
        if (switchRolePending) {
            ortcInterface.removeSwitchCallback(null)
            switchRolePending = false
        }
        ortcInterface.setSystemAudioUid(0)
        val stateManager = StateManager.getInstance()
        stateManager.setRotation(ShareInAppUtil.params.rotation)
        ShareInAppUtil.muteSharedApp(ShareInAppUtil.params, context, false)
        // The block is posted to the main dispatcher, so it may run after the rest of this method
        // has already finished.
        CoroutineScope(Dispatchers.Main).launch {
            // The stop tip is shown only if a share is still active and a shared package had been
            // set.
            if (connectState.shareState != ShareState.NONE && !ShareInAppUtil.params.sharedAppPackageName.isBlank()) {
                val tip = context.getString(R.string.tip_stop_app_share_watch_all2)
                ToastUtils.showShortToastWithVariable(context, tip)
            }
            // Unmuting must come before resetShareInAppParams, because muteSharedApp reads the
            // current params.
            ShareInAppUtil.muteSharedApp(ShareInAppUtil.params, context, false)
            ShareInAppUtil.resetShareInAppParams()
            FloatWindowManager.isRenderSwitched = false
            FloatWindowManager.operateTraceChanged(false, 2)
            FloatWindowManager.updateOnShareAppEnd()
            FloatSmallViewAnimationManager.instance.hideSmallView()
        }
        FloatWindowManager.sendSecurityMsg(FloatWindowManager.isInSecurityPage)
        val dm = FloatWindowApplication.appContext.getSystemService(Context.DISPLAY_SERVICE)
            as DisplayManager
        // With no icon click, the main display is the one named after the screen capturer.
        // Otherwise it is "Mirage_ScreenCapture". If no display matches, both rotations keep their
        // values.
        val shareState = if (clickIconCount == 0) ortcInterface.getScreenCapturerName() else "Mirage_ScreenCapture"
        val mainDisplay = ShareInAppUtil.findDisplayByName(dm, shareState)
        LogUtil.debug(TAG, "mainDisplay rotation :${mainDisplay?.rotation}")
        LogUtil.debug(TAG, "mainDisplay :${mainDisplay?.name}")
        mainDisplay?.let {
            ortcInterface.setScreenRotation(it.rotation)
            ortcInterface.setTouchRotation(it.rotation)
        }
        unregisterDisplayListener()
        unregisterConnectListener()
        LogUtil.debug(TAG, "isUserEndAppShare==${ShareInAppUtil.stopping}")
        LogUtil.warn(TAG, "isEndShareInAppByClick==$isEndShareInAppByClick---isClickIcon=$clickIconCount")
        // The activity is reopened only when the user stopped sharing, the stop came from a click,
        // and the icon had been clicked. Clearing the flag makes this fire once.
        if (ShareInAppUtil.stopping && isEndShareInAppByClick && clickIconCount > 0) {
            isEndShareInAppByClick = false
            context.startActivity(
                Intent(context, FloatWindowActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
        // A stop that was not requested ends the whole screen share: the state becomes NONE and a
        // hang-up with END_SHARING is asked for.
        if (ShareInAppUtil.stopping.not()) {
            LogUtil.info(TAG, "share in app exit by accident, end share screen")
            connectState.shareState = ShareState.NONE
            ortcInterface.canHangUp(HangupReason.END_SHARING)
        }
    }

    /**
     * Unmutes the app under the old uid, swaps in the new uid, routes system audio to it, then
     * mutes again. The mute calls read params, so the uid must change between them.
     */
    @VisibleForTesting
    fun updateTopActivityUid(uid: Int) {
        ShareInAppUtil.muteSharedApp(ShareInAppUtil.params, context, false)
        ShareInAppUtil.params.shareInAppUid = uid
        ortcInterface.setSystemAudioUid(uid)
        ShareInAppUtil.muteSharedApp(ShareInAppUtil.params, context, true)
    }

    /**
     * Mirrors registerDisplayListener: it unregisters only while the flag is set and logs rather
     * than rethrows failures.
     */
    @VisibleForTesting
    fun unregisterDisplayListener() {
        LogUtil.debug(TAG, "unRegisterDisplayListener")
        val dm = FloatWindowApplication.appContext.getSystemService(Context.DISPLAY_SERVICE)
            as DisplayManager
        try {
            if (displayListenerRegistered) {
                displayListenerRegistered = false
                dm.unregisterDisplayListener(displayListener)
            }
        } catch (exception: Exception) {
            LogUtil.warn(TAG, "unregisterDisplayListener Exception happen e: ${exception.message}")
        }
    }

    /**
     * Removes the callback from StateManager and drops it, so the next registration builds a new
     * one.
     */
    @VisibleForTesting
    @Synchronized
    fun unregisterConnectListener() {
        connectListener?.let { StateManager.getInstance().removeCallback(it) }
        connectListener = null
    }

    /**
     * The field is cleared before unregisterReceiver runs. If that call throws, the field is still
     * null, and later calls return early.
     */
    @Synchronized
    fun unregisterInputMethodReceiver(context: Context) {
        if (inputMethodReceiver == null) {
            return
        }
        try {
            val receiver = inputMethodReceiver
            inputMethodReceiver = null
            context.unregisterReceiver(receiver)
        } catch (exception: Exception) {
            LogUtil.warn(TAG, "unregisterInputMethodBroadcast() error=$exception")
        }
    }

    fun unregisterMirageObserver() {
        // Uses the same observer instance that registerMirageObserver added.
        OplusMirageWindowManager.getInstance().unregisterMirageDisplayObserver(mirageDisplayObserver)
    }

    fun registerMirageObserver() {
        OplusMirageWindowManager.getInstance().registerMirageDisplayObserver(mirageDisplayObserver)
    }

    /**
     * Called on cast failure and at the start of every reset.
     */
    @VisibleForTesting
    fun setPanelClosed() {
        PanelContentManager.updateInAppEntranceState(SwitchState.CLOSE)
    }

    /**
     * Called for every observer toast event before its toast value is handled, so handleToastValue
     * sees the current event id.
     */
    fun setToastEventId(newEventId: Int) {
        toastEventId = newEventId
    }

    fun setSwitchRolePending(newValue: Boolean) {
        switchRolePending = newValue
    }

    companion object {
        private const val TAG = "MirageWindowController"

        @VisibleForTesting
        const val OPLUS_MASM_TOAST_EVENT_INTERCEPT_BACKKEY_PRIMARY = "intercept_backkey_primary"

        @VisibleForTesting
        const val OPLUS_MASM_TOAST_EVENT_INTERCEPT_BACKKEY_MIRAGE = "intercept_backkey_mirage"

        /**
         * Because this is null, a null toastValue in handleToastValue matches the same branch as
         * the mirage back-key event.
         */
        @VisibleForTesting
        val OPLUS_MASM_TOAST_EVENT_INTERCEPT_OTHER_KEY: Nothing? = null

        /**
         * Lives in the companion, so all instances share it. resetStateWhenShareInAppEnd clears it
         * after reopening the activity.
         */
        var isEndShareInAppByClick = false
    }
}
