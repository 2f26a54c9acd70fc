/*
 * Runs the receiving side of a screen-share request while it waits for an answer. onStartCommand
 * checks the intent extras and the share type in ShareStateHolder, sets the share state to
 * WAITING, takes wake locks, stores the push info, schedules a delayed result query, builds an
 * ongoing notification from contact data and starts a self-not-response timer. The service
 * registers itself as the StateManager connection callback, and each callback ends in
 * finishService(). The finished flag then decides whether onDestroy tears down the shared request
 * state, timers, wake lock, notification and window.
 */
package com.coloros.sharescreen.sharing.service

import android.content.Intent
import android.graphics.Bitmap
import android.os.Binder
import android.os.IBinder
import app.callback.ShareCallback
import com.coloros.sharescreen.common.base.MainScopeService
import com.coloros.sharescreen.common.extensions.trimAll
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.utils.ContactsUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.PhoneNumberFormatter
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.connecting.receiver.netrequest.ReceiverNetRequest
import com.coloros.sharescreen.connecting.switch_.RoleSwitcher
import com.coloros.sharescreen.sharing.R
import com.coloros.sharescreen.statemanager.StateManager
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.TimeOutReason
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import app.compat2.StatusBarCompat
import app.connect.ConnectCallback
import connecting.ConnectingFlags
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import app.network.RequestApi
import org.koin.android.ext.android.inject
import app.power.PowerManagerHelper
import share.ShareLaunchData
import share.ShareStateHolder

class FullScreenReceiveService : MainScopeService(), ConnectCallback {
    companion object {
        private const val TAG = "FullScreenReceiveService"
        /**
         * One minute in milliseconds, used as the timeout for both the partial and the full wake
         * lock.
         */
        private const val NET_REQUEST_TIMEOUT = 60_000L
    }

    /**
     * Has no members; onBind hands out a new instance on each bind, so bound clients get no
     * methods through it.
     */
    inner class LocalBinder : Binder()

    private var extraInfo: WaitingExtraInfo? = null
    private var answered = false
    /**
     * Set by finishService() and onHangUp; onDestroy runs its teardown only when this is true.
     */
    private var finished = false
    private val shareStateHolder by inject<ShareStateHolder>()
    private val shareSession by inject<ShareLaunchData>()
    private val windowController by inject<ShareCallback>()
    private val netRequest by inject<ReceiverNetRequest>()
    private val switchController by inject<RequestApi>()
    /**
     * The peer's number from the push info after trimAll(); when it stays blank, the contact
     * lookup is skipped.
     */
    private var peerMobile: String = ""

    override fun onCreate() {
        super.onCreate()
        LogUtil.verbose(TAG, "OnCreate")
        // Registered before any start command, so StateManager callbacks can arrive as soon as the
        // service exists; onDestroy removes the registration.
        StateManager.getInstance().setCallback(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return LocalBinder()
    }

    override fun waitingTimeOut(reason: TimeOutReason) {
        LogUtil.info(TAG, "waitingTimeOut(), reason:$reason, answered:$answered")
        switchController.reset()
        // Only a timeout caused by this side not responding shows a toast; other reasons finish
        // silently.
        if (reason == TimeOutReason.SELF_NOT_RESPONSE) {
            ToastUtils.showLongToast(this, R.string.share_already_end)
        }
        finishService()
    }

    override fun onHangUp(reason: HangupReason) {
        LogUtil.info(TAG, "onHangUp, reason:$reason")
        finished = true
        netRequest.cancelNotResponseTimer()
        // -1 means no toast, so hang-up reasons outside the three cases below finish without one.
        var toastResId = -1
        var longToast = true
        when (reason) {
            HangupReason.SELF_INCALL -> {
                toastResId = R.string.share_already_end
            }
            HangupReason.CANCEL -> {
                longToast = false
                toastResId = R.string.other_side_canceled
            }
            HangupReason.REFUSE -> {
                // A refusal uploads result 5 before the toast and finish.
                netRequest.uploadResult(5)
                toastResId = R.string.share_already_end
            }
            else -> {}
        }
        if (toastResId != -1) {
            if (longToast) {
                ToastUtils.showLongToast(this, toastResId)
            } else {
                ToastUtils.showShortToast(this, toastResId)
            }
        }
        finishService()
    }

    override fun onError() {
        LogUtil.info(TAG, "onError")
        ToastUtils.showShortToast(this, R.string.connection_interrupt)
        finishService()
    }

    override fun onConnectInterrupt() {
        LogUtil.info(TAG, "onConnectInterrupt")
        ToastUtils.showShortToast(this, R.string.connection_interrupt)
        finishService()
    }

    override fun onDestroy() {
        LogUtil.verbose(TAG, "onDestroy $finished")
        extraInfo = null
        StateManager.getInstance().removeCallback(this)
        // Teardown clears the sharing flag, stops the timer, resets the switch controller and ORTC
        // state, releases the wake lock, cancels notification 3000, stops the window and clears
        // the connecting flag.
        if (finished) {
            RequestRecordInfo.sharing = false
            netRequest.cancelNotResponseTimer()
            switchController.reset()
            StateManager.getInstance().resetOrtcState()
            PowerManagerHelper.getInstance().release()
            NotificationManagerHelper.getInstance()
                .cancelNotification(3000)
            windowController.onStopped()
            ConnectingFlags.setConnectingNeeded(false)
        }

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        // Missing extras or an UNKNOWN type end the service before any state is set, but
        // finishService() still sets finished, so onDestroy runs the full teardown anyway.
        if (extras == null) {
            LogUtil.warn(TAG, "extras is null!")
            finishService()
            return START_NOT_STICKY
        }
        if (shareStateHolder.shareType == ShareType.UNKNOWN) {
            LogUtil.warn(TAG, "start command, start type error!")
            finishService()
            return START_NOT_STICKY
        }
        LogUtil.info(TAG, "st:${shareStateHolder.shareType}")
        StateManager.getInstance().initOrtcState()
        setWaitingState()
        // Taken before the push info is checked; if the info is missing, onDestroy() runs
        // release() since finished is set.
        PowerManagerHelper.getInstance().acquirePartial(NET_REQUEST_TIMEOUT)
        // Only the two receive types continue; any other type finishes after WAITING and the
        // partial wake lock were already set.
        when (shareStateHolder.shareType) {
            ShareType.WATCH_SCREEN_RECEIVE,
            ShareType.APPLY_SCREEN_RECEIVE -> {
                val info = extras.getParcelable<PushApplyInfo>("content_info")
                if (info == null) {
                    LogUtil.warn(TAG, "start command, push info is null!")
                    finishService()
                    return START_NOT_STICKY
                }
                RequestRecordInfo.pushApplyInfo = info
                ConnectingFlags.setConnectingNeeded(true)
                windowController.onStateChanged(2)
                // A second wake lock with the same one-minute timeout is taken only once the push
                // info has passed its null check.
                PowerManagerHelper.getInstance().acquire(NET_REQUEST_TIMEOUT)
                peerMobile = RequestRecordInfo.pushApplyInfo.mobile.trimAll()
                // Query the result once after a short delay
                launch(Dispatchers.Default) {
                    // Runs on the Default dispatcher, so the one-second wait and the query stay
                    // off the service's own scope thread.
                    delay(1000)
                    netRequest.queryResult()
                }

                // Launched in the service's own scope. When the number is not blank, it looks up
                // the contact, loads the photo, and stores the contact name or an empty string and
                // the formatted number in shareSession. When it is blank, the notification is
                // built with no avatar and shareSession is left unchanged.
                launch {
                    LogUtil.info(TAG, "receive ongoing notify start")
                    var avatar: Bitmap? = null
                    if (peerMobile.isNotBlank()) {
                        val contact = ContactsUtil.getContactByNumber(
                            this@FullScreenReceiveService,
                            peerMobile
                        )
                        avatar = ContactsUtil.getContactPhoto(
                            this@FullScreenReceiveService,
                            contact?.photoUri
                        )
                        shareSession.packageName = contact?.contactName ?: ""
                        shareSession.title = PhoneNumberFormatter.formatNumber(peerMobile)
                    }
                    // extraInfo is filled here, after the contact lookup, and cleared in
                    // onDestroy.
                    extraInfo = RoleSwitcher.getWaitingExtraInfo()
                    val ongoingNotification = ConnectingFlags.createConnectingNotification(
                        this@FullScreenReceiveService,
                        peerMobile,
                        RequestRecordInfo.pushApplyInfo.roomId,
                        RequestRecordInfo.pushApplyInfo.resolution,
                        avatar,
                        StatusBarCompat.isFullScreen()
                    )
                    NotificationManagerHelper.getInstance().notifyBanner(ongoingNotification)
                    LogUtil.info(TAG, "receive ongoing notify end")
                }
                // Started right after both coroutines are launched, so it runs while the
                // notification may still be under construction.
                netRequest.startSelfNotResponseTimer()
            }

            else -> {
                LogUtil.warn(TAG, "st error!")
                finishService()
            }
        }
        return START_NOT_STICKY
    }


    private fun setWaitingState() {
        shareStateHolder.shareState = ShareState.WAITING
    }

    /**
     * finished is set before stopSelf() so that the later onDestroy performs the teardown; this
     * can be called more than once.
     */
    private fun finishService() {
        finished = true
        stopSelf()
    }
}
