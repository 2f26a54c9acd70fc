/*
 * Shows an incoming screen-share invitation, lets the user accept or refuse, and prepares the
 * media service, engine and contact details needed before answering. onCreate reads the launch
 * extras (or saved state) into the view model, may finish early, starts the media service once
 * record-audio permission is granted, creates the engine unless the activity is being recreated,
 * and registers a state listener whose hang-up, timeout and disconnect events close the page. A
 * permission check runs on the first window focus and on each new intent, and its result drives
 * the contact lookup that fills name and avatar through LiveData observed in initViews. Accepting
 * either requests screen capture (watch-screen case) or opens the preview activity, while refusing
 * dispatches a REFUSE hang-up. onSaveInstanceState writes the same keys that readIntent reads
 * back.
 */
package com.coloros.sharescreen.connecting.receiver.view

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.window.OnBackInvokedDispatcher
import androidx.constraintlayout.widget.ConstraintLayout
import app.compat2.StatusBarCompat
import app.connect.ConnectCallback
import connect.WebRtcCallback
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.extensions.finishToHome
import com.coloros.sharescreen.common.extensions.isPermissionGranted
import com.coloros.sharescreen.common.extensions.trimAll
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.utils.ContactsUtil
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtil.debug
import com.coloros.sharescreen.common.utils.LogUtil.error
import com.coloros.sharescreen.common.utils.LogUtil.info
import com.coloros.sharescreen.common.utils.LogUtil.warn
import com.coloros.sharescreen.common.utils.NetWorkMonitor
import com.coloros.sharescreen.common.utils.PhoneNumberFormatter
import com.coloros.sharescreen.common.utils.RequiredPermissions
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.base.BaseMediaProjectionActivity
import com.coloros.sharescreen.connecting.databinding.InCallingActivityLayoutBinding
import com.coloros.sharescreen.connecting.receiver.viewmodel.InCallingViewModel
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.datatransfer.VersionSupporter
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.TimeOutReason
import com.oplus.sharescreen.domain.entities.state.connect.WhoAnswered
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import com.oplus.sharescreen.domain.entities.state.share.getShareTypeByPushInfo
import com.oplus.sharescreen.sdk.bean.InCallingInfo
import com.oplus.sharescreen.sdk.bean.PushContentInfo
import incoming.ConnectingFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * First time view that showing a call is coming.
 * This will finish when accepting call or hanging up.
 */
class InCallingActivity : BaseMediaProjectionActivity<InCallingViewModel, InCallingActivityLayoutBinding>(),
    View.OnClickListener {

    /**
     * Set by readIntent from EXTRA_SDK_FROM_FLAG. It decides which extras are parsed and which
     * permission set checkPermissionInternal requests, and it is saved in onSaveInstanceState so
     * it survives recreation.
     */
    private var fromSdk: Boolean = false
    /**
     * Assigned only in initWebRtc and kept so onDestroy can hand it to removeSwitchCallback. When
     * initWebRtc is skipped on recreation, it stays null.
     */
    private var webRtcCallback: WebRtcCallback? = null

    /**
     * Push content, nullable as from sdk, or from receiver.
     */
    private var pushApplyInfo: PushApplyInfo? = null

    /**
     * called when state changed.
     */
    private val callListener = object : ConnectCallback {

        // All three events are handled the same way: switch to the UI thread and call
        // finishIfProjectionConfirmed. The listener is registered with StateManager in onCreate
        // and removed in onDestroy.
        override fun onHangUp(reason: HangupReason) {
            debug(INCOMING_TAG, "onHangUp, reason:$reason")
            runOnUiThread {
                finishIfProjectionConfirmed()
            }
        }

        override fun waitingTimeOut(reason: TimeOutReason) {
            debug(INCOMING_TAG, "waitingTimeOut, reason:$reason")
            runOnUiThread {
                finishIfProjectionConfirmed()
            }
        }

        override fun onDisconnected() {
            runOnUiThread {
                finishIfProjectionConfirmed()
            }
        }
    }

    /**
     * Acts only for WATCH_SCREEN_RECEIVE and does nothing for other share types. It marks the call
     * as answered by this side, then either readies sharing and notifies the peer (display id
     * supports remote control) or enters the room with deviceName and the share intent, and
     * finally finishes to home.
     */
    override fun onMediaServiceConnected() {
        // Screen watching, enter room if not finisher, then finish
        if (viewModel.connectState.shareType == ShareType.WATCH_SCREEN_RECEIVE) {
            StateManager.getInstance().onAnswered(WhoAnswered.SELF)
            val c = mediaConnection
            with(c.getDisplayId()) {
                if (VersionSupporter.supportsRemoteControl(this)) {
                    c.readyToShareScreen(shareController.intent)
                    c.notifyReadyToPeer()
                } else {
                    c.enterRoom(viewModel.deviceName, shareController.intent)
                }
            }
            finishToHome()
        }
    }

    /**
     * handler when projection permission denied.
     */
    override fun onProjectionDenied() {
        // Only canHangUp is called here, whereas the refuse paths also call dispatchHangup when
        // canHangUp returns false.
        debug(INCOMING_TAG, "mediaPermissionFail")
        mediaConnection.canHangUp(HangupReason.PROJECTION_PERMISSION_DENIED)
    }

    /**
     * Adds only a log line after the base implementation starts the service.
     */
    override fun startMediaService() {
        super.startMediaService()
        debug(INCOMING_TAG, "mediaPermissionSuccess()")
    }

    /**
     * The title is chosen by share type: APPLY_SCREEN_RECEIVE and WATCH_SCREEN_RECEIVE get their
     * own strings, and any other type gets the generic invitation text. updateLayout runs last and
     * refreshes nameTextSize and numberTextSize, which the contentText observer reads only when it
     * fires.
     */
    override fun onInitFinished() {
        // init ui by params
        viewBinding.inviterTitle.text = when (viewModel.connectState.shareType) {
            ShareType.APPLY_SCREEN_RECEIVE -> getString(R.string.invate_you_to_watch_screen)
            ShareType.WATCH_SCREEN_RECEIVE -> getString(R.string.invate_to_watch_your_screen)
            else -> getString(R.string.receive_invitation)
        }

        with(viewBinding) {
            acceptButton.setOnClickListener(this@InCallingActivity)
            refuseButton.setOnClickListener(this@InCallingActivity)
        }

        updateActivityBackground()
        updateLayout()
    }

    /**
     * Called from the engine's onReady. It enters the room with no intent, and only when the
     * display id supports remote control. Otherwise the room is entered later, with the share
     * intent, by realAnswer or onMediaServiceConnected.
     */
    private fun enterRoomIfNeeded() {
        debug(INCOMING_TAG, "checkEnterRoom() ${viewModel.mode}")
        with(mediaConnection.getDisplayId()) {
            if (VersionSupporter.supportsRemoteControl(this)) {
                debug(INCOMING_TAG, "checkEnterRoom() enterRoom")
                mediaConnection.enterRoom(viewModel.deviceName, null)
            }
        }
    }

    /**
     * 检测联系人权限
     */
    private fun checkPermissionInternal() {
        // SDK launches request the SDK permission set and all others the default set. Each result
        // reaches getInviterNameAndPhotoFromContact as a string plus a granted flag, and the title
        // text is passed as the third argument.
        checkPermission(
            if (!fromSdk) RequiredPermissions.getDefaultPermissions() else RequiredPermissions.getSdkPermissions(),
            { permission, granted ->
                getInviterNameAndPhotoFromContact(permission, granted)
            },
            viewModel.getTitleTextOrEmpty()
        )
    }

    /**
     * 获取联系人
     */
    private fun getInviterNameAndPhotoFromContact(permission: String, newGranted: Boolean) {
        // The string is used as the lookup number once all whitespace is removed. A blank value,
        // such as "" or "  ", returns before any work, including the denial handling and the media
        // service start below.
        val noBlankNumber = permission.trimAll()
        if (noBlankNumber.isBlank()) {
            return
        }
        debug(INCOMING_TAG, "getInviterNameAndPhotoFromContact $newGranted  noBlankNumber $noBlankNumber")

        // The two denial markers are non-blank, so they pass the check above. If either arrives
        // with newGranted false, the record-audio notification is cancelled and the call is
        // refused; dispatchHangup runs only when canHangUp(REFUSE) returns false.
        if (permission == RECORD_AUDIO_DENIED || permission == RATIONAL_DIALOG_DENIED) {
            // 用户从授权页面返回后，如果没有授权，则关闭页面
            if (!newGranted) {
                NotificationManagerHelper.getInstance().cancelNotification(RECORD_AUDIO_NOTIFICATION_ID)
                with(mediaConnection) {
                    val reason: HangupReason = HangupReason.REFUSE
                    if (!canHangUp(reason)) {
                        dispatchHangup(reason)
                    }
                }
            }
        }

        // The media service starts as soon as record audio is granted; mediaServiceStarted keeps
        // repeated calls from starting it twice.
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            startMediaServiceIfNeed()
        }

        if (isPermissionGranted(Manifest.permission.READ_CONTACTS)) {
            // The lookup runs on the IO dispatcher, so results go through postValue. If no contact
            // is found, the name is empty and the photo is requested with a null uri. When the
            // permission has just been granted, the incoming banner is rebuilt with the photo that
            // was found.
            launch(Dispatchers.IO) {
                val contact = ContactsUtil.getContactByNumber(this@InCallingActivity, noBlankNumber)
                val bitmap = ContactsUtil.getContactPhoto(this@InCallingActivity, contact?.photoUri)
                val name = contact?.contactName ?: ""
                viewModel.contentText.postValue(name)
                viewModel.thumbnail.postValue(bitmap)

                if (newGranted) {
                    val notification = ConnectingFlags.createIncomingNotification(
                        this@InCallingActivity,
                        viewModel.getTitleTextOrEmpty(),
                        viewModel.deviceName,
                        viewModel.pushContent,
                        bitmap,
                        StatusBarCompat.isFullScreen()
                    )

                    NotificationManagerHelper.getInstance().notifyBanner(notification)
                }
            }
        } else {
            // This branch uses setValue, so it has to run on the main thread, as it does when
            // reached from readIntent.
            warn(INCOMING_TAG, "no permission to read contacts")
            viewModel.contentText.value = ""
        }
    }

    /**
     * Must run after readIntent, since mode and shareType are filled there; onCreate keeps that
     * order. The media version is mapped from mode before the engine is created. onReady leads to
     * enterRoomIfNeeded, a token error only asks canHangUp(REQUEST_TOKEN_ERROR), and a repeat
     * creation is only logged.
     */
    private fun initWebRtc() {
        mediaConnection.setMediaVersion(viewModel.mapShareType(viewModel.mode))
        webRtcCallback = object : WebRtcCallback {
            override fun onReady() {
                enterRoomIfNeeded()
            }

            override fun onAlreadyCreated() {
                warn(INCOMING_TAG, "initWebRTC, already create")
            }

            override fun onRequestTokenError() {
                mediaConnection.canHangUp(HangupReason.REQUEST_TOKEN_ERROR)
            }
        }
        // The first argument is true only for APPLY_SCREEN_RECEIVE. The callback is kept in a
        // field so that onDestroy can pass it to removeSwitchCallback.
        mediaConnection.createEngine(viewModel.connectState.shareType == ShareType.APPLY_SCREEN_RECEIVE, webRtcCallback!!)
    }

    private fun readIntent(savedInstanceState: Bundle?) {
        // Saved state wins over the launch intent, so a recreated activity restores the values
        // written by onSaveInstanceState instead of re-reading the original extras.
        val extras: Bundle? = savedInstanceState ?: intent.extras
        debug(INCOMING_TAG, "readIntent() extras=$extras")
        if (extras != null) {
            // 是否是SDK打开
            fromSdk = extras.getBoolean(EXTRA_SDK_FROM_FLAG, false)
            info(INCOMING_TAG, "readIntent(), isFromSdk=$fromSdk")
            if (!fromSdk) {
                // Non-SDK launches carry plain extras. Missing values default to "" for the
                // strings, -1 for connectType and 1 for mode.
                viewModel.titleText.value = extras.getString(EXTRA_INVITER_NUMBER, "")
                viewModel.deviceName = extras.getString(EXTRA_ROOM_ID, "")
                viewModel.pushContent = extras.getString(EXTRA_RESOLUTION, "")

                viewModel.connectType = extras.getInt(EXTRA_SENDER_APK_VERSION, -1)
                viewModel.mode = extras.getInt(EXTRA_MEDIA_SUPPORT_CODE, 1)

                pushApplyInfo = extras.getParcelable(EXTRA_CONTENT_INFO)

                debug(INCOMING_TAG, "readIntent(), media support: ${viewModel.connectType}, ${viewModel.mode}")
            } else {
                // The Bundle needs the class loader of the SDK bean classes before the parcelables
                // below can be unmarshalled.
                extras.classLoader = InCallingInfo::class.java.classLoader
                val pushInfo: PushContentInfo? = extras.getParcelable(EXTRA_SDK_PUSH_CONTENT_INFO)
                debug(INCOMING_TAG, "readIntent, pushContentInfo : ${pushInfo?.pushContent}")

                // parse the push content carried by the sdk
                var applyInfo: PushApplyInfo? = pushInfo?.let {
                    viewModel.parsePushContent(it.pushContent)
                }

                val sdkInfo: InCallingInfo? = extras.getParcelable(EXTRA_SDK_IN_CALLING_INFO, InCallingInfo::class.java)

                if (sdkInfo != null) {
                    // An UNKNOWN share type finishes and returns at once, which skips the
                    // notification and full-screen checks and the setInCalling(false) call at the
                    // end.
                    viewModel.connectState.shareType = getShareTypeByPushInfo(sdkInfo.type)
                    if (viewModel.connectState.shareType == ShareType.UNKNOWN) {
                        error(INCOMING_TAG, "readIntent(), from sdk wrong share type, finish.")
                        finishActivity()
                        return
                    }
                    shareController.packageName = sdkInfo.showName
                    viewModel.contentText.postValue(sdkInfo.showName)
                    // 在没有上面从云推接收自己设置的push内容时，用SDK中转过来的设置
                    if (applyInfo == null) {
                        applyInfo = viewModel.toPushApplyInfo(sdkInfo)
                    }
                } else {
                    error(INCOMING_TAG, "readIntent(), from sdk empty params.")
                }
                // When apply info exists, it is recorded in RequestRecordInfo and overrides
                // deviceName, pushContent, mode and connectType.
                if (applyInfo != null) {
                    RequestRecordInfo.pushApplyInfo = applyInfo
                    pushApplyInfo = applyInfo
                    debug(INCOMING_TAG, "pushInfo $pushApplyInfo")
                    viewModel.deviceName = applyInfo.roomId
                    viewModel.pushContent = applyInfo.resolution
                    viewModel.mode = applyInfo.mediaSupportCode
                    viewModel.connectType = applyInfo.senderApkVersion
                }
            }

            val fromNotify = extras.getBoolean(IN_CALLING_FROM_NOTIFICATION, false)
            debug(INCOMING_TAG, "readIntent(), fromNotify=$fromNotify ${ConnectingFlags.isFullScreenEnabled()}")
            // If the page was opened from the notification while full-screen display is off, it
            // finishes and returns without the steps below.
            if (fromNotify && !ConnectingFlags.isFullScreenEnabled()) {
                warn(INCOMING_TAG, "from notification and not show in full screen, finish.")
                finishActivity()
                return
            }

            // With full-screen enabled, the apply info recorded in RequestRecordInfo replaces the
            // one read from the extras, and the full-screen receive service is stopped.
            if (ConnectingFlags.isFullScreenEnabled()) {
                pushApplyInfo = RequestRecordInfo.pushApplyInfo
                stopService(
                    Intent(FULL_SCREEN_RECEIVE_SERVICE).setPackage(
                        packageName
                    )
                )
            }

            if (!isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                startCallBackServiceIfNeed(pushApplyInfo)
            }
            // The first lookup passes newGranted false, so the banner notification is not posted
            // again at this point.
            getInviterNameAndPhotoFromContact(viewModel.getTitleTextOrEmpty(), false)
        } else {
            error(INCOMING_TAG, "readIntent, create activity null extra, finish.")
            finishActivity()
        }

        // Reached on every path except the three early returns, including the branch with null
        // extras, which finishes without returning.
        ConnectingFlags.setInCalling(false)
    }

    /**
     * Sets the sharing flag first. The watch-screen case only requests screen capture here. Other
     * cases notify the peer or enter the room, open the preview with the inviter's name, number,
     * room id and resolution, mark the call answered and finish.
     */
    private fun realAnswer() {
        debug(INCOMING_TAG, "realAnswer()")
        RequestRecordInfo.sharing = true

        if (viewModel.connectState.shareType == ShareType.WATCH_SCREEN_RECEIVE) {
            requestScreenCapture()
        } else {
            val c = mediaConnection
            with(c.getDisplayId()) {
                if (VersionSupporter.supportsRemoteControl(this)) {
                    c.notifyReadyToPeer()
                } else {
                    c.enterRoom(viewModel.deviceName, shareController.intent)
                }
            }
            // The preview receives the inviter details under the same key strings this activity
            // reads from its own extras.
            val intent = Intent(ACTION_PREVIEW)
            intent.setPackage(packageName)
            val bundle = Bundle()
            bundle.putString(EXTRA_INVITER_NAME, viewModel.getContentTextOrEmpty())
            bundle.putString(EXTRA_INVITER_NUMBER, viewModel.getTitleTextOrEmpty())
            bundle.putString(EXTRA_ROOM_ID, viewModel.deviceName)
            bundle.putString(EXTRA_RESOLUTION, viewModel.pushContent)

            intent.putExtras(bundle)
            StateManager.getInstance().onAnswered(WhoAnswered.SELF)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Passes the push info, which may be null, to the service behind the CANCEL_SERVICE action in
     * this package, started through the application instance. onDestroy stops the service with
     * that same action.
     */
    private fun startCallBackServiceIfNeed(pushInfo: PushApplyInfo?) {
        error(INCOMING_TAG, "startCallBackServiceIfNeed $pushInfo")
        val cancelServiceIntent = Intent(CANCEL_SERVICE)
        cancelServiceIntent.setPackage(packageName)
        val bundle = Bundle()
        bundle.putParcelable(EXTRA_CONTENT_INFO, pushInfo)
        cancelServiceIntent.putExtras(bundle)
        BaseApplication.instance.startService(cancelServiceIntent)
    }

    /**
     * Set before the start is attempted, even when pushApplyInfo is null, so a failed attempt is
     * not retried until onDestroy resets the flag. For example, onCreate and onResume both call
     * startMediaServiceIfNeed, but only the first call proceeds.
     */
    private var mediaServiceStarted = false // prevent starting media service multi times before finish.

    private fun startMediaServiceIfNeed() {
        debug(INCOMING_TAG, "startMediaServiceIfNeed $mediaServiceStarted")
        if (mediaServiceStarted) {
            return
        }
        mediaServiceStarted = true
        // startForegroundService returns null when no matching service exists, so comp is null
        // either when pushApplyInfo is null or when the service is missing; both cases are logged
        // the same way.
        val comp = pushApplyInfo?.let { startForegroundService(viewModel.buildConnectingIntent(this, it)) }
        if (comp == null) {
            error(INCOMING_TAG, "startMediaServiceIfNeed, pushInfo null.")
        }
    }

    /**
     * Cleared on the first focus change whether or not focus was gained, so the permission check
     * runs from onWindowFocusChanged only if the first callback reports hasFocus true.
     */
    private var firstWindowFocus: Boolean = true

    override fun initViewModel() {
        viewModel = getViewModel()
        debug(INCOMING_TAG, "initViewModel() $viewModel")
    }

    /**
     * Pixel defaults that updateLayout replaces with dimension resources. The contentText observer
     * applies them to the number depending on whether a name is shown.
     */
    private var nameTextSize = 96f
    private var numberTextSize = 72f

    /**
     * The base dimensions are always read into the two fields. Only on fold devices without remap
     * disabled are the w600 sizes, avatar size and margins applied directly to the views. The
     * resources are already pixel sizes, hence COMPLEX_UNIT_PX.
     */
    private fun updateLayout() {
        nameTextSize = resources.getDimensionPixelSize(R.dimen.invitee_name_text_size).toFloat()
        numberTextSize = resources.getDimensionPixelSize(R.dimen.invitee_number_text_size).toFloat()
        if (FoldStateUtil.isFoldDevice() && !FoldStateUtil.isFoldRemapDisplayDisabled()) {
            nameTextSize = resources.getDimensionPixelSize(R.dimen.invitee_name_text_size_w600).toFloat()
            numberTextSize = resources.getDimensionPixelSize(R.dimen.invitee_number_text_size_w600).toFloat()
            val infoTextSize = resources.getDimensionPixelSize(R.dimen.invitee_state_info_text_size_w600).toFloat()
            val btnTextSize = resources.getDimensionPixelSize(R.dimen.invitee_btn_text_size_w600).toFloat()
            info(INCOMING_TAG, "updateLayout() nameSize=$nameTextSize, numberSize=$numberTextSize")
            viewBinding.let {
                it.inviterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize)
                it.inviterNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize)
                it.inviterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize)
                it.warningText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize)
                it.refuseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize)
                it.acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize)
                val size = resources.getDimensionPixelSize(R.dimen.invitee_avatar_size_w600)
                debug(INCOMING_TAG, "updateLayout() avatarSize=$size")
                // The casts require these views to be children of a ConstraintLayout. Assigning
                // layoutParams back is what makes the new values take effect.
                val layoutParams = it.inviterAvatar.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.width = size
                layoutParams.height = size
                it.inviterAvatar.layoutParams = layoutParams
                val layoutParams1 = it.inCallContent.layoutParams as ConstraintLayout.LayoutParams
                layoutParams1.topMargin =
                    resources.getDimensionPixelSize(R.dimen.invite_layout_margin_top_w600)
                it.inCallContent.layoutParams = layoutParams1
                val layoutParams2 = it.bottomBar.layoutParams as ConstraintLayout.LayoutParams
                layoutParams2.bottomMargin =
                    resources.getDimensionPixelSize(R.dimen.invite_bottom_bar_margin_bottom_w600)
                it.bottomBar.layoutParams = layoutParams2
            }
        }
    }

    /**
     * The number is formatted and padded with two spaces. With no contact name, the name view is
     * hidden and the number takes the larger name size; in the watch-screen case the warning
     * appears and the title moves below it. With a name, the number shrinks to numberTextSize and
     * the warning is hidden. A null thumbnail hides the avatar.
     */
    override fun initViews() {
        viewModel.titleText.observe(this) {
            viewBinding.inviterNumber.text = "${PhoneNumberFormatter.formatNumber(it)}  "
        }
        viewModel.contentText.observe(this) {
            if (it.isNullOrEmpty()) {
                with(viewBinding) {
                    inviterName.visibility = View.GONE
                    inviterNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize)
                    if (viewModel.connectState.shareType == ShareType.WATCH_SCREEN_RECEIVE) {
                        warningText.visibility = View.VISIBLE
                        // place the title below the warning text
                        val layoutParams = inviterTitle.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.topToBottom = R.id.warning_text
                        layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.inviter_title_margin_top)
                        inviterTitle.layoutParams = layoutParams
                    }
                }
            } else {
                viewBinding.inviterName.let { name ->
                    name.visibility = View.VISIBLE
                    name.text = "$it  "
                }
                viewBinding.inviterNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize)
                viewBinding.warningText.visibility = View.GONE
            }
        }
        viewModel.thumbnail.observe(this) {
            viewBinding.inviterAvatar.let { thumbnail ->
                if (it != null) {
                    thumbnail.visibility = View.VISIBLE
                    thumbnail.setImageBitmap(it)
                } else {
                    thumbnail.visibility = View.GONE
                }
            }
        }
    }

    override fun shouldForceTransparentBars(): Boolean = true

    override fun onClick(v: View?) {
        when (v?.id) {
            // On mobile data, answering needs confirmation. Cancel leaves the page as it
            // is, and the dialog cannot be dismissed any other way.
            R.id.accept -> if (NetWorkMonitor.isMobileNetwork(this)) {
                COUIAlertDialogBuilder(this)
                    .setTitle(R.string.mobile_network_notice)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.sure) { _, _ ->
                        realAnswer()
                    }
                    .setCancelable(false)
                    .create().show()
            } else {
                realAnswer()
            }
            // Refusing calls dispatchHangup only when canHangUp(REFUSE) returns false.
            R.id.refuse -> mediaConnection.apply {
                val reason: HangupReason = HangupReason.REFUSE
                if (!canHangUp(reason)) {
                    dispatchHangup(reason)
                }
            }
        }
    }

    override fun createViewBinding(): InCallingActivityLayoutBinding {
        return InCallingActivityLayoutBinding.inflate(layoutInflater)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards the new configuration to the base class's responsive UI model after the
        // framework handling.
        responsiveUIModel.onConfigurationChanged(newConfig)
    }

    /**
     * readIntent must come first because the view model fields checked below are filled there. The
     * early exit to launchShareScreen skips media start, engine creation and listener
     * registration. The back callback with an empty body, together with the empty onBackPressed,
     * makes back do nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        debug(INCOMING_TAG, "onCreate() $this")
        readIntent(savedInstanceState)

        if (shouldFinishToMain(viewModel.connectState)) {
            debug(INCOMING_TAG, "not sharing or has accepted, can not enter incalling")
            launchShareScreen()
            return
        }
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            startMediaServiceIfNeed()
        }

        if (!isRecreating) {
            initWebRtc()
        }

        StateManager.getInstance().setCallback(callListener)

        onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT
        ) { }
    }

    /**
     * Resets the start guard and removes both the state listener and the engine callback that
     * onCreate and initWebRtc attached.
     */
    override fun onDestroy() {
        super.onDestroy()
        debug(INCOMING_TAG, "onDestroy() $this")
        mediaServiceStarted = false
        if (!isChangingConfigurations) {
            stopService(
                Intent(CANCEL_SERVICE).setPackage(
                    packageName
                )
            )
        }
        stopService(
            Intent(CANCEL_SERVICE).setPackage(
                packageName
            )
        )
        StateManager.getInstance().removeCallback(callListener)
        mediaConnection.removeSwitchCallback(webRtcCallback)
    }

    /**
     * Only the permission check runs again; readIntent is not called, so the new extras do not
     * change the view model here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        debug(INCOMING_TAG, "onNewIntent")
        checkPermissionInternal()
    }

    override fun getViewModelClass() = InCallingViewModel::class.java

    /**
     * With record audio granted, the media service starts, guarded against repeats. Coming back
     * from the record-audio detail page without the grant refuses the call. Otherwise the visit is
     * only logged.
     */
    override fun onResume() {
        super.onResume()
        debug(INCOMING_TAG, "onResume")
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            startMediaServiceIfNeed()
        } else if (isRecordAudioDetailOpened()) {
            // 用户从"录音和音频"授权页面返回后，如果没有授权，则关闭页面
            NotificationManagerHelper.getInstance().cancelNotification(RECORD_AUDIO_NOTIFICATION_ID)
            with(mediaConnection) {
                val reason: HangupReason = HangupReason.REFUSE
                if (!canHangUp(reason)) {
                    dispatchHangup(reason)
                }
            }
        } else {
            debug(INCOMING_TAG, "no permission to record audio")
        }
    }

    override fun isStatusBarTransparent(): Boolean = true

    /**
     * Mirrors the keys that readIntent reads in its non-SDK branch; since saved state is preferred
     * there, these values are what a recreated activity uses.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(EXTRA_INVITER_NUMBER, viewModel.getTitleTextOrEmpty())
        outState.putString(EXTRA_ROOM_ID, viewModel.deviceName)
        outState.putString(EXTRA_RESOLUTION, viewModel.pushContent)
        outState.putBoolean(EXTRA_SDK_FROM_FLAG, fromSdk)
        outState.putInt(EXTRA_SENDER_APK_VERSION, viewModel.connectType)
        outState.putInt(EXTRA_MEDIA_SUPPORT_CODE, viewModel.mode)
        outState.putParcelable(EXTRA_CONTENT_INFO, pushApplyInfo)
        super.onSaveInstanceState(outState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (firstWindowFocus && hasFocus) {
            debug(INCOMING_TAG, "isFirstTimeWindowFocused, checkPermissionInternal()")
            checkPermissionInternal()
        }
        firstWindowFocus = false
    }

    override fun onBackPressed() {}

    /**
     * Key strings shared by the launch extras, saved state and the preview intent.
     * RECORD_AUDIO_NOTIFICATION_ID is the id cancelled on the denial paths.
     */
    companion object {
        private const val INCOMING_TAG = "InCallingActivity"
        private const val EXTRA_SDK_FROM_FLAG = "extra_sdk_from_flag"
        private const val EXTRA_SDK_PUSH_CONTENT_INFO = "extra_sdk_push_content_info"
        private const val EXTRA_SDK_IN_CALLING_INFO = "extra_sdk_in_calling_info"
        private const val EXTRA_INVITER_NAME = "inviter_name"
        private const val EXTRA_INVITER_NUMBER = "inviter_number"
        private const val EXTRA_ROOM_ID = "room_id"
        private const val EXTRA_RESOLUTION = "resolution"
        private const val EXTRA_SENDER_APK_VERSION = "in_calling_sender_apk_version"
        private const val EXTRA_MEDIA_SUPPORT_CODE = "in_calling_media_support_code"
        private const val EXTRA_CONTENT_INFO = "content_info"
        private const val IN_CALLING_FROM_NOTIFICATION = "in_calling_from_notification"
        private const val ACTION_PREVIEW = "sharescreen.intent.action.PREVIEW"
        private const val CANCEL_SERVICE = "sharescreen.intent.action.CANCEL_SERVICE"
        private const val FULL_SCREEN_RECEIVE_SERVICE = "sharescreen.intent.action.FULL_SCREEN_RECEIVE_SERVICE"
        private const val RECORD_AUDIO_DENIED = "recordAudio_PermissionDenied"
        private const val RATIONAL_DIALOG_DENIED = "RationalDialog_PermissionDenied"
        private const val RECORD_AUDIO_NOTIFICATION_ID = 3000
    }
}
