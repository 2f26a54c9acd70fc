/*
 * Manages the screen-share floating UI as one process-wide object: a small ball window, a floating
 * preview window with its texture view, and the panel dialog. prepare() must run first. It
 * subscribes to share-state changes, preview-size changes, connection callbacks, activity
 * resume/stop and screen-on events, and those listeners then decide which window is shown or
 * removed. Connection results set the share state, and the state listener reacts by starting or
 * stopping the float service and network monitoring. Per-display security-page flags are debounced
 * on a background HandlerThread before being sent to the peer. Teardown runs through onShareEnd,
 * which removes all windows and releases the texture, the bitmap and banner hiding.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.Display
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.compat2.WindowManagerCompat
import app.connect.ConnectCallback
import app.connect.ShareController
import com.coloros.sharescreen.common.R as CommonR
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.WeakRefHandler
import com.coloros.sharescreen.common.extensions.dismissWhenShowing
import com.coloros.sharescreen.common.extensions.startActivityFromControlCenter
import com.coloros.sharescreen.common.key.KeyEventManager
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.NetWorkMonitor
import com.coloros.sharescreen.common.utils.PreferenceKeys
import com.coloros.sharescreen.common.utils.RoleSwitchDialogUtil
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.common.utils.ValueListener
import com.coloros.sharescreen.floatwindow.FloatWindowApplication
import com.coloros.sharescreen.floatwindow.R
import com.coloros.sharescreen.floatwindow.panel.MirageWindowController
import com.coloros.sharescreen.floatwindow.panel.PanelContentManager
import com.coloros.sharescreen.floatwindow.panel.SwitchState
import com.coloros.sharescreen.floatwindow.tracewindow.TraceWindowManager
import com.coloros.sharescreen.floatwindow.widget.FloatPreviewTextureView
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.biz.state.CurrentState
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import com.coloros.sharescreen.statemanager.datatransfer.VersionSupporter
import com.coloros.sharescreen.statemanager.observer.ScreenActionObserver
import com.coloros.sharescreen.statemanager.securitypagestate.SecurityPageManager
import com.oplus.app.ISecurityPageController
import com.oplus.sharescreen.data.request.RequestIntentFactory
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import com.oplus.sharescreen.domain.entities.state.connect.TimeOutReason
import com.oplus.sharescreen.domain.entities.state.connect.WhoAnswered
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import share.ShareLaunchData
import share.ShareStateHolder
import share.ShareSupport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Log tag for every message here; sendSecurityMsg also uses it as the name of the security
 * HandlerThread.
 */
private const val TAG = "FloatWindowManager"

/**
 * The views and dialog are Context-bound but live in fields of a singleton, which is why the lint
 * check is suppressed. removeSmallWindow and removePreviewWindow null the view fields when their
 * windows go away.
 */
@SuppressLint("StaticFieldLeak")
object FloatWindowManager : KoinComponent {
    // 小窗
    var smallView: FloatSmallView? = null
        /**
         * Only createSmallWindow assigns this and only removeSmallWindow clears it, so other
         * classes can read it but never replace it.
         */
        private set

    // 预览面板
    var previewView: FloatPreviewView? = null
        /**
         * Assigned a freshly inflated view by createPreviewWindow and set back to null by
         * removePreviewWindow, even when it was already null.
         */
        private set

    /**
     * Released and nulled together by releaseTextureView, which onShareEnd calls.
     */
    var previewTexture: FloatPreviewTextureView? = null

    // 操作面板
    private var panelAlertDialog: AlertDialog? = null

    /**
     * Read and set inside the synchronized showSmallWindow so a second call adds no second ball.
     * removeSmallWindow writes it without that lock, hence volatile. After a reset, the next show
     * runs initData and createSmallWindow again.
     */
    @Volatile
    private var isSmallWindowAdded: Boolean = false

    /**
     * Set true on a remote ACTION_DOWN and false on ACTION_UP or ACTION_CANCEL while sharing in
     * app; isNotMasterTouchingInShareApp reads it.
     */
    var isMasterTouchingInShareApp: Boolean = false
    /**
     * Recycled and nulled in onShareEnd, so it must not be drawn after a share ends.
     */
    internal var shareBitmap: Bitmap? = null
    /**
     * Used as both width and height of the ball window. It stays 0 until initData runs;
     * showSmallWindow guarantees initData runs before createSmallWindow.
     */
    private var ballWidth: Int = 0
    /**
     * Created on the first sendSecurityMsg together with securityHandler and kept running
     * afterwards; nothing here quits it.
     */
    private var securityThread: HandlerThread? = null
    private var securityHandler: SecurityDataHandler? = null

    /**
     * Wall-clock millis of the last security toast; sendSecurityState shows a new one only after
     * more than 10000 ms.
     */
    private var lastSecurityToastTime: Long = 0

    //当前是否在安全页面
    var isInSecurityPage: Boolean = false

    // Whether the shared app's display shows a security page
    var isRenderSwitched: Boolean = false

    var isMarked: Boolean = false

    /**
     * When true, the next control-permission change sends request-control data with value 3 and
     * clears this flag, so the request goes out once.
     */
    var isPendingPermissionReset: Boolean = false

    /**
     * The three injected dependencies are resolved by Koin on first access, not when the object is
     * created.
     */
    val shareStateManager by inject<ShareStateHolder>()
    val transferHelper by inject<ShareController>()
    val floatWindowConfig by inject<ShareLaunchData>()
    /**
     * Built once by the factory under a synchronized lazy. The type is nullable, so every caller
     * goes through ?. and does nothing when the factory returns null.
     */
    internal val mirageWindowController: MirageWindowController? by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        MirageWindowControllerFactory()
    }
    /**
     * Registered with SecurityPageManager on first connect success and unregistered in
     * stopConnect; if the factory returns null, neither happens.
     */
    private val securityPageController: ISecurityPageController.Stub? by lazy {
        SecurityPageControllerFactory()
    }

    /**
     * Added to ScreenActionObserver in prepare; it closes the panel when the screen turns on.
     */
    internal val lockStateListener: LockStateOnReceiveScreenActionListener =
        LockStateOnReceiveScreenActionListener()

    /**
     * Fetched on every access rather than cached, so each use gets the application's current
     * context.
     */
    internal val appContext: Context get() = FloatWindowApplication.getAppContext()

    /**
     * Added on CONNECTED or PREVIEWING and removed on NONE; it toasts about mobile networks only
     * while the share is visible.
     */
    private val networkListener: NetWorkMonitor.NetStateListener =
        object : NetWorkMonitor.NetStateListener {
            // The first onStateChange ever received is swallowed with no toast. The flag is never
            // set back, so later re-registrations do not skip their first change.
            private var isFirstChange: Boolean = true

            override fun onStateChange(state: Int) {
                LogUtil.debug(
                    TAG,
                    "network change $state ${shareStateManager.shareState} " +
                            "${shareStateManager.shareType}"
                )
                if (isFirstChange) {
                    isFirstChange = false
                    return
                }
                if (state == 2 &&
                    shareStateManager.isVisible
                ) {
                    LogUtil.debug(TAG, "network change share screen")
                    // 切换到移动网络时提示
                    ToastUtils.showLongToast(appContext, R.string.mobile_network_notice)
                }
            }
        }

    /**
     * Registered in initData each time the ball is shown and unregistered in removeSmallWindow.
     */
    private val keyEventCallback = object : KeyEventManager.KeyEventCallback {
        override fun onKeyCodeUp(keyCode: Int) {
            LogUtil.debug(TAG, "onKeyCodeUp() $keyCode")
            val isInBackground = BaseApplication.getInstance().isInBackground()
            LogUtil.verbose(
                TAG, "onKeyCodeUp() $isInBackground, ${shareStateManager.isVisible}"
            )
            // Only while the app is in the background and only for MENU or HOME; the panel is then
            // closed through postPanelEnd on the ball's message queue.
            if (BaseApplication.getInstance().isInBackground()
                && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME)
            ) {
                postPanelEnd()
            }
        }
    }

    /**
     * Resolved on each access through the compat helper instead of being held in a field.
     */
    private val windowManager: WindowManager get() = WindowManagerCompat.getWindowManager(appContext)

    /**
     * Set on StateManager in prepare. Every terminal callback (hang-up, busy, interrupt,
     * disconnect, error, timeout, receiver failure) funnels into stopConnect.
     */
    private val onConnectStateListener = object : ConnectCallback {

        // Only a first connect registers the security-page controller; a reconnect runs the same
        // state logic without registering again.
        override fun onConnectSuccessSync() {
            onConnectSuc()
            securityPageController?.let {
                SecurityPageManager.instance.register(it)
            }
        }

        override fun onReconnectSuccessSync() {
            onConnectSuc()
        }

        private fun onConnectSuc() {
            // Receiving and watch-send types go to PREVIEWING and show the lock overlay from the
            // current ORTC status. Any other type becomes CONNECTED, unless muted and not visible.
            // In that case it becomes WAITING and returns early, so the mic state and banner sync
            // below are skipped.
            when (shareStateManager.shareType) {
                ShareType.APPLY_SCREEN_RECEIVE, ShareType.WATCH_SCREEN_SEND -> {
                    shareStateManager.shareState = ShareState.PREVIEWING
                    previewView?.showLockScreen(StateManager.getInstance().getOrtcStatus())
                }

                else -> {
                    val isMuted = shareStateManager.isMuted
                    val isVisible = shareStateManager.isVisible

                    LogUtil.debug(TAG, "连接成功===$isMuted-----$isVisible")

                    if (isMuted && !isVisible) {
                        shareStateManager.shareState = ShareState.WAITING
                        return
                    }
                    shareStateManager.shareState = ShareState.CONNECTED
                }
            }
            // Reached for the preview types and for CONNECTED, but not for the muted-and-hidden
            // WAITING path.
            PanelContentManager.updateMicState(true)
            // 支持隐藏消息横幅时，按本端设置同步
            if (shareStateManager.isFinished && VersionSupporter.isSupportMirage()) {
                setHideBannerEnable(PreferenceKeys.getHideNotificationPref())
            }
        }

        override fun onSupportFunctionChange() {
            PanelContentManager.refreshStates()
        }

        override fun onHangUp(reason: HangupReason) {
            stopConnect()
        }

        override fun onOtherSideBusying() {
            stopConnect()
        }

        override fun onConnectInterrupt() {
            stopConnect()
        }

        // The order matters: the preview is removed first, then onShareEnd clears the rest. The
        // security flag is reset so later logs and checks do not see a stale value, and the
        // controller is unregistered so no more security flags arrive.
        private fun stopConnect() {
            removePreviewWindow()
            onShareEnd()
            isInSecurityPage = false
            securityPageController?.let {
                SecurityPageManager.instance.unregister(it)
            }
        }

        override fun onDisconnected() {
            stopConnect()
        }

        override fun onError() {
            stopConnect()
        }

        // Setting WAITING makes shareStateListener start the float service with message id 1001.
        override fun onWaiting() {
            shareStateManager.shareState = ShareState.WAITING
        }

        override fun waitingTimeOut(reason: TimeOutReason) {
            stopConnect()
        }

        // Acts only when switching away from local render: it hands the preview's texture view to
        // the transfer layer. A true value does nothing here.
        override fun switchRender(switchToLocalRender: Boolean) {
            if (!switchToLocalRender) {
                val textureView = previewView?.preview
                if (textureView != null) {
                    transferHelper.setLocalView(textureView)
                } else {
                    LogUtil.warn(TAG, "switchRender, view null. preview:$previewView")
                }
            }
        }

        // Clears the old role's UI first (trace window 3, preview, panel, dialog), then sets the
        // new state. The Main job is queued rather than run inline, so it can run after the state
        // below has been assigned.
        override fun onSwitchRoleSuccess() {
            LogUtil.debug(
                TAG,
                "onSwitchRoleSuccess, ${shareStateManager.shareType}, ${shareStateManager.shareState}"
            )
            closeTraceWindow(trace = 3)
            removePreviewWindow()
            removePanel()
            CoroutineScope(Dispatchers.Main).launch { onSwitchRoleSuccessJob() }
            getPanelAlertDialog()?.dismiss()
            // Unlike onConnectSuc, only APPLY_SCREEN_RECEIVE returns to PREVIEWING here;
            // WATCH_SCREEN_SEND falls into the CONNECTED branch.
            when (shareStateManager.shareType) {
                ShareType.APPLY_SCREEN_RECEIVE -> {
                    shareStateManager.shareState = ShareState.PREVIEWING
                    previewView?.showLockScreen(StateManager.getInstance().getOrtcStatus())
                }

                else -> {
                    shareStateManager.shareState = ShareState.CONNECTED
                    PanelContentManager.release()
                    // 支持隐藏消息横幅时，按本端设置同步
                    if (shareStateManager.isFinished && VersionSupporter.isSupportMirage()) {
                        setHideBannerEnable(PreferenceKeys.getHideNotificationPref())
                    }
                    // The sharing-session refresh runs on the Default dispatcher, off the main
                    // thread.
                    CoroutineScope(Dispatchers.Default).launch {
                        PanelContentManager.sharingSession.refresh()
                    }
                }
            }
        }

        override fun onNotice(noticeReason: NoticeReason) {
            if (noticeReason == NoticeReason.THIS_SIDE_CALL_STATE_CHANGED) {
                PanelContentManager.refreshStates()
            }
        }

        // The new frame geometry goes to the preview, which is then asked to snap to the screen
        // edge after 200 ms.
        override fun onFrameResolutionChanged(width: Int, height: Int, rotation: Int) {
            LogUtil.debug(TAG, "onFrameResolutionChanged() ($width, $height) $rotation")
            previewView?.onFrameResolutionChanged(width, height, rotation)
            previewView?.scheduleDelayToEdge(200)
        }

        // Only an answer from this side removes the ball; an answer from the other side leaves it
        // in place.
        override fun onAnswered(who: WhoAnswered) {
            if (who == WhoAnswered.SELF) {
                removeSmallWindow()
            }
        }

        override fun onReceiverExecuteFail() {
            stopConnect()
        }

        // Remote lock state is applied only while previewing; in other states it is dropped, and
        // onConnectSuc re-reads it from StateManager.
        override fun onRemoteScreenLocked(screenLocked: Int) {
            if (shareStateManager.shareState == ShareState.PREVIEWING) {
                previewView?.showLockScreen(screenLocked)
            }
        }

        override fun onRemoteMotionEvent(event: MotionEvent) {
            // Remote motion events are forwarded only while sharing in app. Only ACTION_DOWN,
            // ACTION_UP and ACTION_CANCEL change the touching flag; MOVE and the rest leave it as is.
            if (ShareInAppUtil.sharing) {
                TraceWindowManager.instance
                    .dispatchMotionEvent(event, 2, true)
                LogUtil.verbose(TAG, "onRemoteMotionEvent() ${event.action}")
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isMasterTouchingInShareApp = true
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        isMasterTouchingInShareApp = false
                    }

                    else -> {}
                }
            }
        }

        // The granted flag sets the sharing-session switch and opens or closes trace window 2 to
        // match.
        override fun onControlPermissionChange(granted: Boolean) {
            if (granted) {
                PanelContentManager.sharingSession.setState(SwitchState.OPEN)
                operateTraceChanged(
                    toOpen = true,
                    flag = 2
                )
            } else {
                PanelContentManager.sharingSession.setState(SwitchState.CLOSE)
                operateTraceChanged(
                    toOpen = false,
                    flag = 2
                )
            }
            if (isPendingPermissionReset) {
                DataTransferUtils.sendRequestControlData(3)
                isPendingPermissionReset = false
            }
        }

        // Trace toggles from the peer use window id 3, separate from the permission-driven id 2.
        override fun onOperateTraceChange(toOpen: Boolean) {
            operateTraceChanged(toOpen = toOpen, flag = 3)
        }
    }

    /**
     * Installed as CurrentState.sizeChangeListener in prepare. The new value is only logged; the
     * job reads the sizes itself on the main dispatcher.
     */
    private val onPreviewChangeListener = object : ValueListener<Int?> {
        override fun onChange(newValue: Int?) {
            LogUtil.debug(
                TAG,
                "onPreviewChangeListener " +
                        "${CurrentState.previewWidth} " +
                        "${CurrentState.previewHeight}"
            )
            CoroutineScope(Dispatchers.Main).launch {
                onPreviewChangeJob()
            }
        }
    }

    /**
     * NONE tears everything down. WAITING starts the float service with 1001. CONNECTED refreshes
     * the ball, starts network monitoring, and starts the service with 1002 only once isFinished.
     * PREVIEWING starts monitoring and decides whether the floating preview is shown. Any other
     * state is ignored.
     */
    private val shareStateListener = object : ValueListener<ShareState> {
        override fun onChange(newValue: ShareState) {
            LogUtil.debug(TAG, "onChange, state=$newValue")
            when (newValue) {
                ShareState.NONE -> {
                    removeNetworkListener()
                    stopNetworkMonitor()
                    stopFloatService(appContext)
                    onShareEnd()
                }

                ShareState.WAITING -> startFloatService(
                    appContext, 1001
                )

                ShareState.CONNECTED -> {
                    // Listeners are called off the main thread; the ball is refreshed on its own.
                    smallView?.post { smallView?.refreshContent() }
                    startNetworkMonitor()
                    addNetworkListener()
                    if (shareStateManager.isFinished) {
                        startFloatService(
                            appContext, 1002
                        )
                    }
                }

                ShareState.PREVIEWING -> {
                    startNetworkMonitor()
                    addNetworkListener()
                    // hidden = !inBackground: with the app in the foreground the floating preview
                    // is hidden, and with the app in the background it is shown.
                    CoroutineScope(Dispatchers.Main).launch {
                        setPreviewWindowHidden(
                            !BaseApplication.getInstance()
                                .isInBackground()
                        )
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Only resume and stop are acted on; the other lifecycle events are empty.
     */
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            onActivityResumedInternal(activity)
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            onActivityStoppedInternal(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    fun getPanelAlertDialog(): AlertDialog? = panelAlertDialog

    /**
     * In PREVIEWING, resuming an activity started with the preview action hides the floating
     * preview. In CONNECTED, an activity that implements ShareSupport with isSupported2 true gets
     * the ball moved into the panel, the panel dialog dismissed and role dialogs refreshed. Any
     * other activity has the panel removed.
     */
    private fun onActivityResumedInternal(activity: Activity) {
        val shareType = shareStateManager.shareType
        val shareState = shareStateManager.shareState
        LogUtil.debug(TAG, "onActivityResumedInternal: $activity, $shareType, $shareState")
        when (shareState) {
            ShareState.PREVIEWING -> {
                if (activity.intent.action == "sharescreen.intent.action.PREVIEW") {
                    setPreviewWindowHidden(true)
                }
            }

            ShareState.CONNECTED -> {
                val shareContext = (activity as? ShareSupport)?.takeIf {
                    it.isSupported2
                }
                if (shareContext != null) {
                    smallView?.moveBallToPanel(false)
                    panelAlertDialog?.dismiss()
                    RoleSwitchDialogUtil.refreshDialogs(appContext)
                    LogUtil.debug(
                        TAG,
                        "onActivityResumed & ShareState.CONNECTED: show panel,resumed activity contains float window manager share type"
                    )
                } else {
                    removePanel()
                    LogUtil.debug(
                        TAG,
                        "onActivityResumed & ShareState.CONNECTED: hide panel,resumed activity not contains float window manager share type"
                    )
                }
            }

            else -> LogUtil.debug(TAG, "onActivityResumedInternal other state!")
        }
    }

    /**
     * Only activities launched with the preview action matter. Stopping one in PREVIEWING shows
     * the floating preview again. In CONNECTED it removes the panel, then shows the ball and sends
     * the local SMALL_BALL_CREATED broadcast only if no panel is still showing.
     */
    private fun onActivityStoppedInternal(activity: Activity) {
        val shareType = shareStateManager.shareType
        val shareState = shareStateManager.shareState
        LogUtil.debug(TAG, "onActivityStoppedInternal: $activity, $shareType, $shareState")
        if (activity.intent.action == "sharescreen.intent.action.PREVIEW") {
            when (shareState) {
                ShareState.PREVIEWING -> {
                    setPreviewWindowHidden(false)
                }

                ShareState.CONNECTED -> {
                    removePanel()
                    if (!PanelContentManager.isPanelShowing) {
                        showSmallWindow(appContext)
                        val intent =
                            Intent("action.intent.sharescreen.inner.SMALL_BALL_CREATED")
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
                    }
                }

                else -> LogUtil.debug(TAG, "onActivityStoppedInternal other state!")
            }
        }
    }

    /**
     * Call once before anything else. Params are refreshed before listeners attach so the first
     * size and state callbacks see current dimensions.
     */
    fun prepare() {
        LogUtil.debug(TAG, "prepare")
        CurrentState.refreshParams()
        shareStateManager.addShareStateListener(shareStateListener)
        CurrentState.sizeChangeListener = onPreviewChangeListener
        StateManager.getInstance().setCallback(onConnectStateListener)
        (appContext.applicationContext as Application).registerActivityLifecycleCallbacks(
            activityLifecycleCallbacks
        )
        ScreenActionObserver.addListener(lockStateListener)
    }

    @VisibleForTesting
    fun setPreviewWindowHidden(hidden: Boolean) {
        LogUtil.debug(
            TAG, "previewWindow hide $hidden, show ${!hidden}"
        )
        if (!hidden) {
            if (previewView == null || !previewView!!.isAttachedToWindow) {
                createPreviewWindow()
            }
            previewView?.show() ?: LogUtil.debug(TAG, "previewWindow null")
        } else {
            previewView?.hide()
        }
    }

    /**
     * Runs each time showSmallWindow actually adds a ball. It reloads the ball size and hooks the
     * motion listener and key callback that removeSmallWindow later unhooks.
     */
    private fun initData(context: Context) {
        CurrentState.refreshParams()
        ballWidth =
            context.resources.getDimensionPixelSize(CommonR.dimen.control_ball_layout_width)
        KeyEventManager.setMotionEventListener { InitDataTouchListener(it); smallView?.verifyToShow() }
        KeyEventManager.registerCallback(keyEventCallback)
    }

    @VisibleForTesting
    fun releaseTextureView() {
        previewTexture?.release()
        previewTexture = null
    }

    /**
     * Only schedules the removal on the main dispatcher; windows may still be attached when this
     * returns.
     */
    internal fun removeAllWindow() {
        LogUtil.debug(TAG, "removeAllWindow()")
        CoroutineScope(Dispatchers.Main).launch {
            removeAllWindowJob()
        }
    }

    /**
     * The branches are checked in order: PREVIEWING removes the ball and panel. Otherwise, an
     * attached ball is told the new foreground state and the panel is removed when going to the
     * background. Otherwise CONNECTED creates and shows the ball.
     */
    internal fun postForegroundChange(isForeground: Boolean) {
        LogUtil.debug(TAG, "postForegroundChange() foreSelf=$isForeground")
        when {
            shareStateManager.shareState == ShareState.PREVIEWING -> {
                removeSmallWindow()
                removePanel()
            }

            smallView?.isAttachedToWindow == true -> {
                smallView?.onScreenStateChanged(isForeground)
                if (!isForeground) {
                    removePanel()
                }
            }

            shareStateManager.shareState == ShareState.CONNECTED -> {
                showSmallWindow(appContext)
                smallView?.verifyToShow()
            }
        }
    }

    /**
     * Called from stopConnect and when the state turns NONE, so it can run twice per share. Each
     * step tolerates already-cleared fields.
     */
    fun onShareEnd() {
        LogUtil.debug(TAG, "onShareEnd")
        // 本端打开了隐藏横幅开关且支持时，关闭隐藏消息横幅
        if (PreferenceKeys.getHideNotificationPref() && VersionSupporter.isSupportMirage()) {
            setHideBannerEnable(enable = false)
        }
        removeAllWindow()
        releaseTextureView()
        panelAlertDialog?.dismiss()
        // Recycled before nulling, so no reader can still draw this bitmap after the share ends.
        shareBitmap?.recycle()
        shareBitmap = null
        // Share-in-app is switched off with the current capturer name, and the mirage controller
        // state is reset.
        if (ShareInAppUtil.sharing) {
            ShareInAppUtil.toggleShareInApp(false, appContext, transferHelper.getScreenCapturerName())
            mirageWindowController?.resetStateWhenShareInAppEnd()
        }
    }

    fun hidePanel() {
        removePanel()
    }

    /**
     * Runs on the ball view's message queue. With no ball, the post is skipped and the panel is
     * left as is. The ball is re-verified only if it is still attached and no panel remains.
     */
    fun postPanelEnd() {
        LogUtil.debug(TAG, "postPanelEnd")
        smallView?.post {
            LogUtil.debug(TAG, "post")
            removePanel()
            if (!PanelContentManager.isPanelShowing) {
                smallView?.takeIf { it.isAttachedToWindow }?.verifyToShow()
            }
        }
    }

    /**
     * The dialog is dismissed and params refreshed before the ball restores its position, so it
     * uses the new values.
     */
    fun refreshSmallWindow() {
        panelAlertDialog?.dismiss()
        CurrentState.refreshParams()
        smallView?.restorePosition()
    }

    /**
     * The order matters: params and screen size are refreshed before the attached preview and ball
     * recompute their layout. An open panel is then closed and the ball re-verified.
     */
    fun refreshWindowsOnChange() {
        CurrentState.refreshParams()

        // 隐藏操作面板
        panelAlertDialog?.dismiss()

        // 更新屏幕尺寸参数
        CurrentState.updateScreenSize(appContext)

        // 预览控件大小和位置，角度更新
        previewView?.takeIf { it.isAttachedToWindow }?.apply {
            updateDisplaySize()
            updateFloatPreviewLayout()
            updateFrameRotation()
        }

        // 圆球位置回到屏幕内
        smallView?.takeIf { it.isAttachedToWindow }?.refreshPositionAfterFoldChange()

        if (PanelContentManager.isPanelShowing) {
            removePanel()
            smallView?.verifyToShow()
        }
    }

    /**
     * True only when sharing in app, muted, and the remote side is not mid-touch; any of these
     * failing yields false.
     */
    fun isNotMasterTouchingInShareApp(): Boolean {
        LogUtil.verbose(
            TAG,
            "isNotMasterTouchingInShareApp() $isMasterTouchingInShareApp"
        )
        return ShareInAppUtil.sharing && ShareInAppUtil.muted && !isMasterTouchingInShareApp
    }

    /**
     * Does not remove the preview; it only forwards a nav-bar state change to an attached preview.
     */
    fun dismissPreviewWindow() {
        previewView?.takeIf {
            it.isAttachedToWindow
        }?.onNavBarStateChange()
    }

    /**
     * Debounces by removing any pending 1001 before posting a new one 1000 ms later, so only the
     * last value in a burst is sent. Example: true at t=0 and false at t=400 ms deliver only
     * false, at t=1400 ms.
     */
    fun sendSecurityMsg(isInSecurity: Boolean) {
        LogUtil.debug(TAG, "sendSecurityMsg()")
        if (securityThread == null || securityHandler == null) {
            val thread = HandlerThread(TAG)
            securityThread = thread
            thread.start()
            securityHandler = SecurityDataHandler(thread.looper, this)
        }
        securityHandler?.apply {
            removeMessages(1001)
            Message().apply {
                this.what = 1001
                this.data = Bundle().apply {
                    putBoolean("isSecurity", isInSecurity)
                }
                sendMessageDelayed(this, 1000)
            }
        }
    }

    /**
     * Runs on the security HandlerThread. It toasts only when entering a security page in a
     * finished share, and at most once per more than 10 s: toasts at t=0 and t=10.5 s, none at t=8
     * s. Touch is disabled while in a security page, and the flag is then sent to the peer.
     */
    @VisibleForTesting
    fun sendSecurityState(isInSecurity: Boolean) {
        LogUtil.debug(
            TAG, "sendSecurityState: isSecurity: $isInSecurity"
        )
        if (isInSecurity && shareStateManager.isFinished) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastSecurityToastTime > 10000) {
                ToastUtils.showShortToast(
                    appContext, R.string.tip_private_master_cannot_operate
                )
                lastSecurityToastTime = currentTime
            }
        }
        transferHelper.setTouchEventEnabled(!isInSecurity)
        DataTransferUtils.sendSecurityPageData(isInSecurity)
    }

    /**
     * The default display updates the ball and sends the flag only when not sharing in app. The
     * share-in-app display updates the preview and sends only while sharing in app. Any other
     * display is ignored. View updates run on Main; the send path goes through the debounce.
     */
    @VisibleForTesting
    fun changeSecurityAccordingToDisPlayID(isInSecurity: Boolean, displayId: Int = Display.DEFAULT_DISPLAY) {
        if (displayId == Display.DEFAULT_DISPLAY) {
            CoroutineScope(Dispatchers.Main).launch {
                smallView?.setSecurity(isInSecurity)
                changeSecurityFirstJob(isInSecurity)
            }
            if (SecurityPageManager.instance.isSupportSecurityPageListen()
                && shareStateManager.isFinished
                && !ShareInAppUtil.sharing
            ) {
                sendSecurityMsg(isInSecurity)
            }
        } else {
            if (displayId == ShareInAppUtil.params.shareInAppDisplayId) {
                CoroutineScope(Dispatchers.Main).launch {
                    previewView?.setSecurity(isInSecurity)
                    changeSecurityRenderJob(isInSecurity)
                }
                if (SecurityPageManager.instance.isSupportSecurityPageListen()
                    && shareStateManager.isFinished
                    && ShareInAppUtil.sharing
                ) {
                    sendSecurityMsg(isInSecurity)
                }
            }
        }
    }

    /**
     * An attached ball is removed and re-added so it rebuilds with new resources. The one-shot
     * listener refreshes the content after the new attach and then removes itself. A detached ball
     * only refreshes, and the panel closes without animation.
     */
    fun funcOnDensityOrThemeChange() {
        CurrentState.refreshParams()
        panelAlertDialog?.dismiss()
        if (smallView?.isAttachedToWindow == true) {
            LogUtil.debug(TAG, "onChange() remove and add.")
            removeSmallWindow()
            removePanel()
            showSmallWindow(appContext)
            smallView?.addOnAttachStateChangeListener(DensityOrThemeAttachListener())
            smallView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    v.removeOnAttachStateChangeListener(this)
                    smallView?.refreshContent()
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        } else {
            smallView?.refreshContent()
            removePanel(false)
        }
    }

    /**
     * Same as removePanel with animation enabled.
     */
    fun removePanelWithDefault() = removePanel()

    /**
     * Dismisses only when the panel is showing, so calling it repeatedly is harmless.
     */
    fun removePanel(isNeedAnimation: Boolean = true) {
        if (PanelContentManager.isPanelShowing) {
            PanelContentManager.dismissPanel(isNeedAnimation)
        }
        LogUtil.debug(TAG, "removePanel")
    }

    /**
     * The preview is detached from its parent before the window is removed. The field is nulled
     * even when it was already null.
     */
    fun removePreviewWindow() {
        previewView?.let {
            it.detachPreviewFromParent()
            it.removeFromWindow(windowManager)
        }
        previewView = null
        LogUtil.debug(TAG, "removePreviewWindow")
    }

    /**
     * The flag is reset first so a later showSmallWindow can add again. removeView runs only when
     * attached, while the key callback is always unregistered.
     */
    fun removeSmallWindow() {
        isSmallWindowAdded = false
        if (smallView?.isAttachedToWindow == true) {
            windowManager.removeView(smallView)
        }
        KeyEventManager.unregisterCallback()
        smallView = null
        LogUtil.debug(TAG, "removeSmall")
    }

    /**
     * Reuses an existing ball view if present. The square window of ballWidth sits at
     * CurrentState's ball coordinates from the top-left. Not-focusable and not-touch-modal let
     * touches outside the ball reach the apps beneath it.
     */
    private fun createSmallWindow(context: Context) {
        if (smallView === null) {
            smallView = FloatSmallView(
                context, shareStateManager, floatWindowConfig
            )
        }
        val layoutParams = WindowManager.LayoutParams().apply {
            format = PixelFormat.RGBA_8888
            flags = (WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            gravity = Gravity.START or Gravity.TOP
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            width = ballWidth
            height = ballWidth
            x = CurrentState.ballX
            y = CurrentState.ballY
            type = WindowManagerCompat.getLegacyOverlayType()
            title = "Share_Screen_Ball"
        }
        LogUtil.debug(
            TAG,
            "createSmallWindow ${layoutParams.x}*${layoutParams.y}"
        )
        smallView?.isForceDarkAllowed = false
        smallView?.setParams(layoutParams)
        smallView?.initFloatState()
        WindowManagerCompat.addViewCompat(context, smallView, layoutParams)
        mirageWindowController?.registerMirageObserver()
    }

    @Synchronized
    private fun createPreviewWindow() {
        val previewWidth = CurrentState.previewWidth
        val previewHeight = CurrentState.previewHeight
        LogUtil.debug(TAG, "createPreviewWindow $previewWidth $previewHeight")
        if (previewWidth == 0 || previewHeight == 0) {
            LogUtil.error(TAG, "preview size illegal!")
            return
        }
        if (previewView != null && previewView!!.isAttachedToWindow) {
            LogUtil.warn(TAG, "preview window is attached!")
            return
        }

        previewView = LayoutInflater.from(appContext)
            .inflate(R.layout.float_preview_layout, null) as FloatPreviewView

        previewView?.apply {
            setupPreview()
            updatePreviewSize(previewWidth, previewHeight)
            showFloatView(true)
        }
        // Starts background work on IO and does not wait, so the lock background can arrive after
        // the preview is shown.
        updateLockViewBackground()
        previewView?.showLockScreen(StateManager.getInstance().getOrtcStatus())
        StateManager.getInstance().refreshPhoneState()
    }

    @Synchronized
    internal fun showSmallWindow(context: Context) {
        if (isSmallWindowAdded) {
            return
        }
        isSmallWindowAdded = true
        initData(context)
        createSmallWindow(context)
    }

    /**
     * The content refresh runs 500 ms later on the ball's queue; with no ball nothing is
     * scheduled.
     */
    fun updateOnShareAppEnd() {
        LogUtil.debug(TAG, "updateOnShareAppEnd")
        smallView?.postDelayed({ smallView?.refreshContent() }, 500)
    }

    /**
     * The switch job runs on Main first; any non-zero flag then also schedules the delayed ball
     * refresh.
     */
    fun handleAppSwitch(flag: Int) {
        LogUtil.debug(TAG, "onAppSwitch, flag:$flag")
        CoroutineScope(Dispatchers.Main).launch {
            handleAppSwitchJob(flag)
            if (flag != 0) {
                updateOnShareAppEnd()
            }
        }
    }

    /**
     * The previous dialog is dismissed if showing before being replaced. The dismiss listener
     * inspects the field, not the dismissed dialog, and clears it only if the dialog held there is
     * not showing.
     */
    fun setPanelAlertDialog(panelAlertDialog: AlertDialog?) {
        LogUtil.debug(TAG, "setPanelAlertDialog ${panelAlertDialog}")
        this.panelAlertDialog?.let(AlertDialog::dismissWhenShowing)
        this.panelAlertDialog = panelAlertDialog
        panelAlertDialog?.setOnDismissListener {
            LogUtil.debug(
                TAG,
                "mPanelAlertDialog onDismiss ${this.panelAlertDialog}, ${this.panelAlertDialog?.isShowing}"
            )
            if (this.panelAlertDialog != null && !this.panelAlertDialog!!.isShowing) {
                this.panelAlertDialog = null
            }
        }
    }

    /**
     * Clears the field even when the dialog was not showing.
     */
    fun dismissPanelAlertDialog() {
        panelAlertDialog?.let(AlertDialog::dismissWhenShowing)
        panelAlertDialog = null
        LogUtil.debug(TAG, "dismissPanelAlertDialog()")
    }

    @VisibleForTesting
    fun setHideBannerEnable(enable: Boolean) {
        LogUtil.debug(TAG, "setHideBannerEnable() enable=$enable")
        val noticeList = arrayListOf(
            "Simple Banner Window",
            "NotificationShade",
            "com.android.incallui",
            "NotificationHeadsUp",
            "StatusBar"
        )
        if (VersionSupporter.supportHideBannerInternal()) {
            transferHelper.setHideBanner(enable, noticeList)
        } else if (VersionSupporter.isOplusMirageSupport()) {
            VersionSupporter.setPrivacyProtectionList(enable, noticeList)
        }
    }

    /**
     * Delegates to the shared density/theme handler.
     */
    fun onDensityChange() {
        funcOnDensityOrThemeChange()
    }

    /**
     * The intent is pinned to this package. msgId and the optional nested extras bundle, which may
     * be null, go under fixed keys.
     */
    fun startFloatService(context: Context, @StringRes msgId: Int, extras: Bundle? = null) {
        val intent = Intent("sharescreen.intent.action.FloatManagerService").apply {
            setPackage(context.packageName)
            putExtras(
                Bundle().apply {
                    putInt("extra_msg_id", msgId)
                    putBundle("extra_bundle", extras)
                }
            )
        }
        context.startService(intent)
    }

    /**
     * Uses the same action and package as startFloatService so it stops that service.
     */
    private fun stopFloatService(context: Context) {
        val intent = Intent("sharescreen.intent.action.FloatManagerService").apply {
            setPackage(context.packageName)
        }
        context.stopService(intent)
    }

    /**
     * Each callback caches the security flag in isInSecurityPage before routing it by display.
     */
    private fun initSecurityPageController(): ISecurityPageController.Stub =
        object : ISecurityPageController.Stub() {
            override fun onSecurityPageFlagChangedForDisplay(isSecurity: Boolean, displayId: Int) {
                isInSecurityPage = isSecurity
                changeSecurityAccordingToDisPlayID(isSecurity, displayId)
            }
        }

    /**
     * Paired with startNetworkMonitor; pause and resume act on the shared NetWorkMonitor
     * singleton.
     */
    @VisibleForTesting
    fun stopNetworkMonitor() {
        NetWorkMonitor.getInstance().pause(appContext)
    }

    /**
     * The fully qualified name calls the top-level function of the same name rather than recursing
     * into this member.
     */
    fun updateLockViewBackground(): Job = CoroutineScope(Dispatchers.IO).launch {
        com.coloros.sharescreen.floatwindow.floatwindow.updateLockViewBackground()
    }

    @VisibleForTesting
    fun startNetworkMonitor() {
        NetWorkMonitor.getInstance().resume(appContext)
    }

    /**
     * Paired with addNetworkListener, which the CONNECTED and PREVIEWING branches call.
     */
    @VisibleForTesting
    fun removeNetworkListener() {
        NetWorkMonitor.getInstance().removeListener(networkListener)
    }

    @VisibleForTesting
    fun addNetworkListener() {
        NetWorkMonitor.getInstance().addListener(networkListener)
    }

    /**
     * 恢复通话中界面显示
     */
    internal fun inCallingResume() {
        val context = BaseApplication.getInstance()
        LogUtil.debug(TAG, "inCallingResume() context = $context")
        // The in-call intent is built from pushApplyInfo and launched via the control-center start
        // helper on the application context.
        context.startActivityFromControlCenter(
            RequestIntentFactory.buildInCallingIntent(
                context, RequestRecordInfo.pushApplyInfo
            )
        )
    }

    /**
     * Only schedules the animation job on Main and returns at once.
     */
    internal fun runShareAnimationSet() {
        CoroutineScope(Dispatchers.Main).launch {
            runShareAnimationSetJob()
        }
    }

    /**
     * Same handler as onDensityChange.
     */
    fun onDensityRefreshWithCallback() {
        funcOnDensityOrThemeChange()
    }

    /**
     * The trace value is the window id passed straight to TraceWindowManager.
     */
    internal fun closeTraceWindow(trace: Int) {
        TraceWindowManager.instance.removeWindow(trace)
    }

    /**
     * The flag doubles as the trace window id, so a later close must use the same value as the
     * open.
     */
    fun operateTraceChanged(toOpen: Boolean, flag: Int) {
        LogUtil.info(
            TAG,
            "operateTraceChanged, " +
                    "toOpen:$toOpen, " +
                    "isInSecurityPage:$isInSecurityPage, " +
                    "isShareInAppForeground:${ShareInAppUtil.muted}, " +
                    "flag:$flag"
        )
        if (toOpen) {
            TraceWindowManager.instance.createWindow(appContext, flag)
        } else {
            closeTraceWindow(flag)
        }
    }

    /**
     * Holds the manager through WeakRefHandler. Only what 1001 is handled; a missing isSecurity
     * reads as false, and any other message is ignored.
     */
    class SecurityDataHandler(
        looper: Looper, out: FloatWindowManager
    ) : WeakRefHandler<FloatWindowManager>(looper, out) {
        override fun handleMessage(msg: Message, reference: FloatWindowManager) {
            when (msg.what) {
                1001 -> {
                    val isSecurity =
                        msg.data.getBoolean("isSecurity", false)
                    reference.sendSecurityState(isSecurity)
                }

                else -> {}
            }
        }
    }

    /**
     * Screen-on closes the panel through postPanelEnd, which does nothing when no ball view
     * exists.
     */
    class LockStateOnReceiveScreenActionListener : ScreenActionObserver.ScreenActionListener {

        override fun onReceiveScreenOn() {
            postPanelEnd()
        }
    }
}
