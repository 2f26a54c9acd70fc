/*
 * Runs the waiting screen shown while a screen-share invitation is pending, starting from the
 * launch extras, the saved state, or a stored JSON record. onCreate reads these inputs into
 * connectState and waitingExtraInfo, then creates the media engine with a SwitchCallback. When the
 * engine reports ready, the callback enters the room. It then starts either the connecting
 * service, if audio recording is allowed, or the cancel service, if not. Permission results and
 * onResume run the same record-audio check, and checkEnterRoom lets the connecting service start
 * at most once per instance. Both services bind through one shared serviceConnection, and
 * serviceBound tracks that binding until onDestroy.
 */
package com.coloros.sharescreen.connecting.base

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.viewbinding.ViewBinding
import connect.SwitchCallback
import com.coloros.sharescreen.common.extensions.isPermissionGranted
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.ContactsUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.PhoneNumberFormatter
import com.coloros.sharescreen.common.utils.PreferenceKeys
import com.coloros.sharescreen.common.utils.SharePreference
import com.coloros.sharescreen.connecting.initiator.view.bean.WaitingSPInfo
import com.coloros.sharescreen.connecting.initiator.viewmodel.WaitingUIViewModel
import com.coloros.sharescreen.connecting.switch_.RoleSwitcher
import com.coloros.sharescreen.statemanager.StateManager
import com.google.gson.Gson
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.InvitationResponseStatus
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import com.oplus.sharescreen.domain.entities.state.share.getShareTypeBySendInfo
import com.oplus.sharescreen.sdk.bean.WaitingInfo
import connectstate.ConnectStateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.getViewModel as getKoinViewModel

abstract class BaseWaitingActivity<VB : ViewBinding> :
    BaseMediaProjectionActivity<WaitingUIViewModel, VB>() {


    /**
     * Set to true when either bindService call succeeds or the connection reports
     * onServiceConnected. Set back to false on disconnect or after onDestroy unbinds.
     */
    var serviceBound: Boolean = false
    /**
     * Renaming the JVM getter avoids a clash with the getWaitingExtraInfo() override further down,
     * which would otherwise have the same JVM signature.
     */
    @get:JvmName("extraInfo")
    var waitingExtraInfo: WaitingExtraInfo? = null

    // 从外部调用没有WaitingExtraInfo的，记录WaitingInfo
    var mSdkWaitingInfo: WaitingInfo? = null
        /**
         * Filled only on the SDK path of readIntent, and only from the "extra_sdk_waiting_info"
         * extra.
         */
        private set

    // 对方是否接受邀请
    private var isOtherSideAnswered: InvitationResponseStatus = InvitationResponseStatus.INVALID

    // 是否从SDK接入
    var isFromSdk = false
        /**
         * Read from "extra_sdk_from_flag". It picks the readIntent branch and decides whether
         * onCreate asks for the permissions from PreferenceKeys or for none.
         */
        private set

    // 是否检查通过 准备进入房间
    private var enterRoomChecked = false

    override fun getViewModelClass(): Class<WaitingUIViewModel> =
        WaitingUIViewModel::class.java

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    override fun initViewModel() {
        viewModel = getKoinViewModel<WaitingUIViewModel>()
        LogUtils.verbose(TAG, "initViewModel() ${viewModel}")
    }

    /**
     * Besides the base start, this stops the ringtone if mediaConnection is not yet connected, and
     * it always marks connectState ready.
     */
    override fun startMediaService() {
        super.startMediaService()
        if (!mediaConnection.isConnected()) {
            viewModel.stopRingtone()
        }
        viewModel.connectState.setReady(true)
    }

    /**
     * Only APPLY_SCREEN_SEND has work here. Other share types ignore the connected media service.
     */
    override fun onMediaServiceConnected() {
        if (viewModel.connectState.shareType == ShareType.APPLY_SCREEN_SEND) {
            // The projection intent is handed over before the peer is told this side is ready. The
            // notice is sent only after both steps.
            mediaConnection.readyToShareScreen(
                shareController.intent
            )
            mediaConnection.notifyReadyToPeer()
            StateManager.getInstance()
                .onNotice(NoticeReason.THIS_SIDE_PROJECTION_PERMISSION_SURE)
        }
    }

    /**
     * A hangup is dispatched from here only when canHangUp returns false for this reason.
     */
    override fun onProjectionDenied() {
        val reason = HangupReason.PROJECTION_PERMISSION_DENIED
        if (!mediaConnection.canHangUp(reason)) {
            dispatchHangup(reason)
        }
    }


    /**
     * A one-shot guard. The flag is set before the permission test, so even a call made without
     * record-audio permission uses up the single attempt. Every current caller checks the
     * permission first.
     */
    private fun checkEnterRoom() {
        LogUtils.verbose(TAG, "checkEnterRoom $enterRoomChecked")
        if (enterRoomChecked) {
            return
        }
        enterRoomChecked = true
        // 如果拥有录音权限，直接进入房间
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            startConnectingService()
        }
    }

    /**
     * A callback passed to checkPermission in onCreate. The two denial keys hang up with CANCEL
     * when the user refuses again. For any other outcome, a refusal just returns.
     */
    private fun getPermissionResult(permission: String, newGranted: Boolean) {
        LogUtils.verbose(TAG, "getPermissionResult $permission  newGranted $newGranted")
        when (permission) {
            // 通过点击按钮或者AlertDialog 取消拒绝录音权限，结束连接
            "recordAudio_PermissionDenied", "RationalDialog_PermissionDenied" -> {
                if (!newGranted) { // 再次拒绝
                    val reason = HangupReason.CANCEL
                    if (!mediaConnection.canHangUp(reason)) {
                        dispatchHangup(reason)
                    }
                    return
                }
            }
        }
        if (!newGranted) {
            return
        }
        // shareType stays null until SwitchCallback.onReady assigns it. Before that, a grant only
        // logs, and the room is entered later from onReady.
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) { // AppDetail页面关闭时或AlertDialog选择允许
            if (shareType == ShareType.APPLY_SCREEN_SEND || shareType == ShareType.WATCH_SCREEN_SEND) {
                LogUtils.verbose(TAG, "WATCH_SCREEN_SEND or APPLY_SCREEN_SEND")
                checkEnterRoom()
            } else {
                LogUtils.verbose(TAG, "shareType $shareType")
            }
        }
    }

    /**
     * Creates the media engine only when the view model treats the invitation status as
     * connecting. Any other status clears RequestRecordInfo.sharing and goes no further.
     */
    private fun initWebRTC(status: InvitationResponseStatus) {
        LogUtils.verbose(TAG, "initWebRTC")
        if (viewModel.isConnectingStatus(status)) {
            // The callback is kept in a field because onDestroy hands the same instance to
            // removeSwitchCallback.
            switchCallback = object : SwitchCallback {
                override fun onReady() {
                    shareType = viewModel.connectState.shareType
                    when (viewModel.connectState.shareType) {
                        // Both send types enter the room first. The record-audio check then
                        // decides between starting the connecting service and starting the cancel
                        // service.
                        ShareType.APPLY_SCREEN_SEND, ShareType.WATCH_SCREEN_SEND -> {
                            waitingExtraInfo?.apply {
                                // If waitingExtraInfo is null, the room is not entered and only a
                                // warning is logged, but the permission branch below still runs.
                                mediaConnection.enterRoom(roomId, null)
                            } ?: LogUtils.warn(TAG, "error, waitingExtraInfo is null")
                            // 如果拥有录音权限，直接进入房间，否则启动回调服务
                            if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                                checkEnterRoom()
                            } else {
                                startCallBackService()
                            }
                        }

                        else -> {
                            LogUtils.alert(TAG, "share type error in waiting activity!")
                            mediaConnection.canHangUp(HangupReason.SHARE_TYPE_ERROR)
                            RequestRecordInfo.sharing = false
                        }
                    }
                }

                override fun onTokenError() {
                    mediaConnection.canHangUp(HangupReason.REQUEST_TOKEN_ERROR)
                    RequestRecordInfo.sharing = false
                }

                override fun onAlreadyCreated() {
                    LogUtils.alert(TAG, "initWebRTC, already create")
                }
            }

            // The media version depends on whether ConnectStateManager reports an existing
            // connection when the engine is created.
            if (!ConnectStateManager.isConnected()) {
                mediaConnection.setMediaVersion(0)
            } else {
                mediaConnection.setMediaVersion(2)
            }

            // The boolean asks whether this side is in WATCH_SCREEN_SEND mode. The callback is
            // read back from the field, which was set just above.
            mediaConnection.createEngine(
                viewModel.connectState.shareType == ShareType.WATCH_SCREEN_SEND,
                switchCallback!!
            )
        } else {
            LogUtils.alert(TAG, "not valid status for init rtc, status:$status")
            RequestRecordInfo.sharing = false
        }
    }

    /**
     * 此方法用于读取从其他地方跳转过来时intent中携带的参数
     */
    private fun readIntent(savedInstanceState: Bundle?) {
        // Saved state takes priority over the launch intent. The intent's extras are used only
        // when savedInstanceState is null.
        val extras = savedInstanceState ?: intent.extras
        LogUtils.verbose(TAG, "readIntent() extras=$extras")
        extras?.let {
            isFromSdk = it.getBoolean("extra_sdk_from_flag", false)
            // When this flag is true, isWaitingForPermission() is true, and onCreate then skips
            // both engine creation and the permission request.
            setWaitingForPermission(it.getBoolean("extra_create_from_notify", false))
            LogUtils.notice(
                TAG,
                "readIntent() isFromSdk=$isFromSdk, isCreateFromNotify=${isWaitingForPermission()}"
            )

            // A non-SDK launch carries a ready WaitingExtraInfo. An SDK launch carries a
            // WaitingInfo that is converted here.
            waitingExtraInfo = if (!isFromSdk) {
                it.getParcelable("waiting_extra_info")
            } else {
                // 外部调用需要增加类加载器，否则解析不了对应的Parcelable类型
                it.classLoader = javaClass.classLoader
                mSdkWaitingInfo = it.getParcelable("extra_sdk_waiting_info")

                LogUtils.verbose(TAG, "readIntent(), sdkWaitingInfo=$mSdkWaitingInfo")

                val waitingInfo = mSdkWaitingInfo
                if (waitingInfo != null) {
                    // 根据SDK初始化类型
                    viewModel.connectState
                        .shareType = getShareTypeBySendInfo(waitingInfo.type)
                    // A type that maps to UNKNOWN ends the activity. The return leaves readIntent,
                    // because let is inline, so nothing below runs.
                    val shareTypeValid = viewModel.connectState.shareType != ShareType.UNKNOWN
                    if (!shareTypeValid) {
                        LogUtils.warn(TAG, "readIntent(), from sdk wrong share type, finish.")
                        finishActivity()
                        return
                    }

                    shareController.packageName = waitingInfo.showName
                    viewModel.title.value = waitingInfo.showName
                    // A null result finishes the activity, but the null value is still assigned to
                    // waitingExtraInfo and the rest of readIntent goes on.
                    val params = viewModel.buildWaitingExtraInfo(waitingInfo)
                    if (params == null) {
                        LogUtils.warn(TAG, "readIntent(), from sdk empty params, finish.")
                        finishActivity()
                    }
                    params
                } else {
                    LogUtils.warn(TAG, "readIntent(), from sdk empty params, finish.")
                    finishActivity()
                    null
                }
            }

            LogUtils.verbose(TAG, "waitingExtraInfo: $waitingExtraInfo")

            // RoleSwitcher gets the same value, even when it is null.
            RoleSwitcher.updateExtraInfo(waitingExtraInfo)

            // With no "invite_state" key this defaults to CONNECTING. Enum valueOf throws
            // IllegalArgumentException for a name that is not a constant.
            val inviteState: String = it.getString("invite_state", "CONNECTING")
            isOtherSideAnswered = InvitationResponseStatus.valueOf(inviteState)
            LogUtils.verbose(TAG, "status:$isOtherSideAnswered")

            waitingExtraInfo?.let { info ->
                viewModel.responseStatus.value = isOtherSideAnswered
                viewModel.progress.value = info.showMode
                // A blank phone number leaves the subtitle, the title and the contact lookup
                // untouched.
                if (info.phoneNumber.isNotBlank()) {
                    // 显示发出邀请的手机号，同时获取联系人头像
                    val number = PhoneNumberFormatter.formatNumber(info.phoneNumber)
                    viewModel.subtitle.value = number
                    shareController.title = number

                    if (isPermissionGranted(Manifest.permission.READ_CONTACTS)) {
                        // The contact query and the photo load run on the IO dispatcher. The view
                        // model, waitingExtraInfo and shareController are changed only after
                        // switching back to Main.
                        launch(Dispatchers.IO) {
                            val contactInfo = ContactsUtil.getContactByNumber(
                                this@BaseWaitingActivity,
                                info.phoneNumber
                            )
                            // 头像
                            val bitmap = ContactsUtil.getContactPhoto(
                                this@BaseWaitingActivity,
                                contactInfo?.photoUri
                            )
                            withContext(Dispatchers.Main) {
                                // An unknown contact gives an empty name, which leaves the
                                // title set from showName.
                                val name = contactInfo?.contactName ?: ""
                                if (name.isNotEmpty()) viewModel.title.value = name
                                viewModel.qrCodeBitmap.value = bitmap
                                // The name is stored on whatever waitingExtraInfo holds at that
                                // moment, not on the info captured when the lookup began.
                                waitingExtraInfo?.contactName = name
                                if (name.isNotEmpty()) shareController.packageName = name
                            }
                        }
                    }
                }
            } ?: run {
                LogUtils.alert(TAG, "readIntent, waitingExtraInfo is null")
            }
        } ?: run {
            // 从sp中读取保存的等待信息
            GlobalScope.launch {
                val waitingInfoSP: String? by SharePreference("waiting_info_key", "")
                waitingInfoSP?.let {
                    // If the stored text parses to null, the activity is finished.
                    gson.fromJson(waitingInfoSP, WaitingSPInfo::class.java)?.let { spInfo ->
                        withContext(Dispatchers.Main) {
                            readIntent(buildBundle(spInfo))
                        }
                    } ?: finishActivity()
                } ?: run {
                    LogUtils.warn(TAG, "readIntent, create activity from notification, finish.")
                    finishActivity()
                }
            }
        }
    }

    /**
     * The keys match those read by readIntent, so the rebuilt Bundle follows the same path as real
     * launch extras.
     */
    private fun buildBundle(spInfo: WaitingSPInfo): Bundle {
        val bundle = Bundle()
        bundle.run {
            putString("invite_state", spInfo.status)
            putParcelable("waiting_extra_info", spInfo.waitingExtraInfo)
            putBoolean("other_side_answered", spInfo.isOtherSideAnswered)
            putBoolean("extra_sdk_from_flag", spInfo.isFromSdk)
            putParcelable("extra_sdk_waiting_info", spInfo.sdkWaitingInfo)
            putBoolean("extra_create_from_notify", spInfo.isCreateFromNotify)
            putBoolean("extra_need_show_share_dialog", spInfo.isNeedShowDialog)
        }
        return bundle
    }

    /**
     * Used when record-audio permission is missing. It starts the service with a plain
     * startService and binds it through the shared serviceConnection. The extras carry the same
     * invite status and extra info that startConnectingService sends.
     */
    private fun startCallBackService() {
        LogUtils.verbose(TAG, "startCallBackService")

        val intent = Intent("sharescreen.intent.action.CANCEL_SERVICE")
        intent.setPackage(packageName)
        LogUtils.verbose(TAG, "bind service, roomId : ${waitingExtraInfo?.roomId}")
        val bundle = Bundle()
        bundle.putString("invite_state", isOtherSideAnswered.name)
        bundle.putParcelable("waiting_extra_info", waitingExtraInfo)
        intent.putExtras(bundle)
        startService(intent)
        if (bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) serviceBound = true
    }

    /**
     * Reached only through checkEnterRoom. It starts the service as a foreground service, then
     * binds with the same extras and the same serviceConnection as startCallBackService.
     */
    private fun startConnectingService() {
        LogUtils.verbose(TAG, "startConnectingService")

        val intent = Intent("sharescreen.intent.action.CONNECTING_SERVICE")
        intent.setPackage(packageName)
        LogUtils.verbose(TAG, "bind service, roomId : ${waitingExtraInfo?.roomId}")
        val bundle = Bundle()
        bundle.putString("invite_state", isOtherSideAnswered.name)
        bundle.putParcelable("waiting_extra_info", waitingExtraInfo)
        intent.putExtras(bundle)
        startForegroundService(intent)
        if (bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) serviceBound = true
    }

    /**
     * readIntent has to run first, because shouldFinishToMain and initWebRTC depend on the
     * connectState and isOtherSideAnswered values it fills in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        readIntent(savedInstanceState)

        // When this check is true, launchShareScreen is called and no engine, permission request
        // or statistics event follows.
        if (shouldFinishToMain(viewModel.connectState)) {
            LogUtils.verbose(TAG, "not sharing or has accepted, can not enter waiting")
            launchShareScreen()
            return
        }

        if (!isWaitingForPermission()) {
            // A recreated activity does not create the engine again. It still asks for permissions
            // and records the page entry.
            if (!isRecreating) {
                initWebRTC(isOtherSideAnswered)
            }
            // Non-SDK launches pass an empty list. SDK launches pass the list stored in
            // PreferenceKeys.
            val permissions = if (!isFromSdk) {
                emptyList()
            } else {
                PreferenceKeys.getPermissions()
            }
            checkPermission(permissions, ::getPermissionResult)
            StatisticsManager.trackEnterWaitingPage()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // switchCallback is still null here if initWebRTC never ran or rejected the status.
        mediaConnection.removeSwitchCallback(switchCallback)
        // serviceBound becomes true once bindService succeeds, and it is cleared here so a later
        // onDestroy does not unbind again.
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }
        // Cancels the notification with id 3001 each time the activity is destroyed.
        NotificationManagerHelper.getInstance().cancelNotification(3001)
    }

    /**
     * Repeats the grant check from getPermissionResult, so returning from the settings screen can
     * also enter the room. A denial hangs up only when the record-audio detail page was opened.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.verbose(TAG, "onResume")
        // AppDetail页面关闭时或AlertDialog选择允许
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            if (shareType == ShareType.APPLY_SCREEN_SEND || shareType == ShareType.WATCH_SCREEN_SEND) {
                LogUtils.verbose(TAG, "WATCH_SCREEN_SEND or APPLY_SCREEN_SEND")
                checkEnterRoom()
            } else {
                LogUtils.verbose(TAG, "shareType $shareType")
            }
        } else { // AlertDialog点击不允许
            if (isRecordAudioDetailOpened()) {
                val reason = HangupReason.CANCEL
                if (!mediaConnection.canHangUp(reason)) {
                    dispatchHangup(reason)
                }
            } else {
                LogUtils.verbose(TAG, "no permission to record audio")
            }
        }
    }

    /**
     * Exposes the same value as the waitingExtraInfo property. That property's JVM getter is
     * renamed so the two do not clash.
     */
    override fun getWaitingExtraInfo(): WaitingExtraInfo? {
        return waitingExtraInfo
    }

    companion object {
        private const val TAG = "BaseWaitingActivity"

    }

    /**
     * One instance is shared by both services, so unbindService in onDestroy unbinds whichever
     * service was bound.
     */
    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, binder: IBinder?) {
            LogUtils.verbose(TAG, "screen provider service connected! service:$binder")
            // APPLY_SCREEN_SEND asks for screen capture once the service is up. The other types
            // only stop the ringtone, and only if media is not connected.
            if (viewModel.connectState.shareType == ShareType.APPLY_SCREEN_SEND) {
                requestScreenCapture()
            } else if (!mediaConnection.isConnected()) {
                viewModel.stopRingtone()
            }
            serviceBound = true
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            LogUtils.verbose(TAG, "screen provider service disconnected!")
            serviceBound = false
        }
    }

    /**
     * Assigned only in SwitchCallback.onReady from connectState. onResume and getPermissionResult
     * compare against it.
     */
    private var shareType: ShareType? = null
    /**
     * Kept so that onDestroy can remove the exact instance that was handed to createEngine.
     */
    private var switchCallback: SwitchCallback? = null

    /**
     * Used only to parse the stored waiting record when there is no saved state and no intent
     * extras.
     */
    private val gson = Gson()

}
