/*
 * Shows the initiator's waiting screen while a screen-share invitation is pending, and closes it
 * or shows a message depending on how the other side responds. An anonymous ConnectCallback is
 * registered with StateManager in onCreate and removed in onDestroy. Its events either set
 * viewModel.responseStatus, which the observer in initViews turns into an error dialog or a return
 * to the main page, or they finish or navigate directly. Most events first go through
 * hideAndFinish, which marks the connection as ended, unbinds the service and resets share state.
 * Waiting data is saved to a Bundle on both onSaveInstanceState and onStop, and a JSON copy is
 * also written to shared preferences.
 */
package com.coloros.sharescreen.connecting.initiator.view

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.coloros.sharescreen.common.base.ActivityTracker
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.extensions.dismissWhenShowing
import com.coloros.sharescreen.common.extensions.finishToHome
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.DialogUtils
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.SharePreference
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.base.BaseWaitingActivity
import com.coloros.sharescreen.connecting.databinding.WaitingActivityLayoutBinding
import com.coloros.sharescreen.connecting.initiator.view.bean.WaitingSPInfo
import com.coloros.sharescreen.connecting.initiator.viewmodel.WaitingUIViewModel
import com.coloros.sharescreen.connecting.link.LinkShareManager
import com.coloros.sharescreen.statemanager.StateManager
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.google.gson.Gson
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.InvitationResponseStatus
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import com.oplus.sharescreen.domain.entities.state.connect.TimeOutReason
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import com.oplus.sharescreen.sdk.bean.WaitingInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import microphone.MicrophoneStateManager
import notification.InitiatorNotifications
import app.connect.ConnectCallback

class WaitingActivity : BaseWaitingActivity<WaitingActivityLayoutBinding>() {
    /**
     * Link-share panel. showShareBottomSheet builds a new one on each call, and
     * onSaveInstanceState records whether it is showing so it can be reopened after recreation.
     */
    private var bottomSheetDialog: COUIBottomSheetDialog? = null
    /**
     * Only one error dialog is kept; showErrorDialog dismisses the previous one before building
     * the next.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Checked when the other side does not respond: if true, finishIfProjectionConfirmed decides;
     * otherwise the not-responding status is posted. It is also saved with the waiting state.
     */
    private var otherSideAnswered = false
    /**
     * Read back from the saved instance state in onCreate; together with isRecreating it decides
     * whether the share panel is reopened.
     */
    private var shouldShowShareDialog = false
    private val gson = Gson()

    /**
     * Pixel sizes used by the title observer. updateLayout replaces these defaults with dimension
     * resources before the observers run.
     */
    private var nameTextSize = 96.0F
    private var numberTextSize = 72.0F
    /**
     * Delegated to SharePreference under "waiting_info_key" with an empty default. It holds the
     * Gson JSON of a WaitingSPInfo written from onSaveInstanceState.
     */
    private var waitingInfoSP: String by SharePreference("waiting_info_key", "")
    /**
     * Some events can arrive off the main thread. UI work is therefore wrapped in runOnUiThread,
     * and LiveData is set with postValue outside those blocks.
     */
    private val connectionCallback = object : ConnectCallback {
        override fun onDisconnected() {
            // While media is still connected the screen is finished at once; otherwise only the
            // link is torn down and finishIfProjectionConfirmed decides whether to close.
            if (mediaConnection.isConnected()) {
                hideAndFinish(true)
            } else {
                hideAndFinish()
                finishIfProjectionConfirmed()
            }
        }

        override fun onError() {
            super.onError()
            LogUtil.debug(TAG, "onError")
            hideAndFinish(true)
        }

        override fun onOtherSideBusying() {
            // The activity is kept open so the busy status can show its dialog through the
            // responseStatus observer.
            hideAndFinish()
            viewModel.responseStatus.postValue(InvitationResponseStatus.RECEIVER_IS_BUSYING)
        }

        override fun onHangUp(reason: HangupReason) {
            LogUtil.debug(TAG, "onHangUp, reason:$reason")
            // No finish flag is passed here; the when block below chooses between finishing,
            // showing a status dialog or deferring to finishIfProjectionConfirmed.
            hideAndFinish()
            runOnUiThread {
                when (reason) {
                    HangupReason.OTHER_SIDE_REFUSE -> {
                        // A refusal also closes any rationale dialog still shown, so the refusal
                        // message is not stacked under it.
                        dismissRationalDialog()
                        viewModel.responseStatus.value = InvitationResponseStatus.RECEIVER_REFUSED
                    }

                    HangupReason.OTHER_SIDE_INCALL -> {
                        viewModel.responseStatus.value = InvitationResponseStatus.RECEIVER_IS_INCALL
                    }

                    HangupReason.OTHER_SIDE_ONLY_CONTACT -> {
                        viewModel.responseStatus.value = InvitationResponseStatus.RECEIVER_ONLY_CONTACT
                    }

                    HangupReason.OTHER_SIDE_DENY_ALL -> {
                        viewModel.responseStatus.value = InvitationResponseStatus.RECEIVER_DENY_ALL
                    }

                    HangupReason.OTHER_SIDE_NOT_SUPPORT -> {
                        viewModel.responseStatus.value = InvitationResponseStatus.RECEIVER_NOT_SUPPORT
                    }

                    // These reasons close the screen without any message.
                    HangupReason.PROJECTION_PERMISSION_DENIED,
                    HangupReason.CANCEL, HangupReason.END_SHARING -> {
                        finishActivity()
                    }

                    // These reasons leave the decision to close to finishIfProjectionConfirmed.
                    HangupReason.OTHER_SIDE_REQUEST_TIME_OUT,
                    HangupReason.END_SHARING_NOT_CONNECTED, HangupReason.NET_ERROR -> {
                        finishIfProjectionConfirmed()
                    }

                    HangupReason.REQUEST_TOKEN_ERROR -> {
                        // The dialog's positive button finishes the activity.
                        showErrorDialog(R.string.login_token_invalid2)
                    }

                    else -> {
                        finishActivity()
                    }
                }
            }
        }

        override fun onConnectInterrupt() {
            hideAndFinish(true)
        }

        // setDisconnected runs on the calling thread; everything else runs on the UI thread.
        // serviceBound is cleared after unbinding, so repeated calls unbind only once. By default
        // the activity stays open.
        private fun hideAndFinish(finish: Boolean = false) {
            setDisconnected(true)
            runOnUiThread {
                if (serviceBound) {
                    unbindService(serviceConnection)
                    serviceBound = false
                }
                viewModel.resetShareState()
                if (finish) finishActivity()
            }
        }

        override fun waitingTimeOut(reason: TimeOutReason) {
            LogUtil.debug(TAG, "waitingTimeOut, reason:$reason")
            // Only OTHER_SIDE_NOT_RESPONSE is handled; any other timeout reason is ignored.
            when (reason) {
                TimeOutReason.OTHER_SIDE_NOT_RESPONSE -> {
                    hideAndFinish()
                    runOnUiThread {
                        if (otherSideAnswered) {
                            finishIfProjectionConfirmed()
                        } else {
                            viewModel.responseStatus.value = InvitationResponseStatus.RECEIVER_NOT_RESPONSE
                        }
                    }
                }

                else -> {}
            }
        }

        override fun onConnectSuccessSync() {
            runOnUiThread {
                // Video is turned on only when the microphone is enabled for the current
                // connect state.
                val isMicEnable = MicrophoneStateManager.isMicEnabled(viewModel.connectState)
                LogUtil.debug(TAG, "onConnectSuccessSync() isMicEnable=$isMicEnable")
                mediaConnection.setVideoEnabled(isMicEnable)
                // WATCH_SCREEN_SEND opens the preview screen, which also finishes this one.
                // Otherwise it returns to home when shareController is not launched, or simply
                // finishes when it is.
                if (viewModel.connectState.shareType == ShareType.WATCH_SCREEN_SEND) {
                    startPreviewActivity()
                } else if (!shareController.isLaunched) {
                    finishToHome()
                } else {
                    finishActivity()
                }
            }
        }

        override fun onNotice(noticeReason: NoticeReason) {
            // Only the push-not-received notice is tracked for statistics; other notices are
            // ignored.
            when (noticeReason) {
                NoticeReason.OTHER_SIDE_NOT_RECV_PUSH -> {
                    StatisticsManager.trackInviteFailedPush()
                }

                else -> {

                }
            }
        }

        override fun onReceiverExecuteFail() {
            hideAndFinish()
            viewModel.responseStatus.postValue(InvitationResponseStatus.RECEIVER_EXECUTE_FAIL)
        }
    }

    override fun createViewBinding(): WaitingActivityLayoutBinding {
        return WaitingActivityLayoutBinding.inflate(layoutInflater)
    }

    override fun onInitFinished() {
        window.statusBarColor = Color.TRANSPARENT
        updateActivityBackground()
        // Both cancel buttons, one in the normal bottom bar and one in the link-share bottom bar,
        // cancel the invitation in the same way.
        viewBinding.btnCancel.setOnClickListener {
            cancelInvitation()
        }
        viewBinding.tvLinkInvitation.setOnClickListener { view ->
            // 更新等待超时时间
            viewModel.initiatorNetRequest.changeToLinkQuery(1800)
            // 展示分享面板
            showShareBottomSheet(view)
        }
        // Unlike the link invitation text, this button reopens the panel without changing the
        // waiting timeout.
        viewBinding.btnSendUrlShare.setOnClickListener { view -> showShareBottomSheet(view) }
        viewBinding.tvCancel.setOnClickListener { cancelInvitation() }
        // Runs last so the text sizes it reads are in place before the title observer applies
        // them.
        updateLayout()
    }

    /**
     * 获取保存到SP的邀请数据。
     */
    private fun buildWaitingSPInfo(
        outState: Bundle,
        needShowShareDialog: Boolean
    ): WaitingSPInfo {
        // Reads the same keys that saveState writes, so it has to be given a bundle that saveState
        // has already filled. Missing keys come back as null or false.
        val inviteState = outState.getString("invite_state")
        val waitingExtraInfo = outState.getParcelable<WaitingExtraInfo>(
            "waiting_extra_info"
        )
        val otherSideAnswered = outState.getBoolean("other_side_answered", false)
        val isFromSdk = outState.getBoolean("extra_sdk_from_flag", false)
        val sdkWaitingInfo = outState.getParcelable<WaitingInfo>("extra_sdk_waiting_info")
        val isCreateFromNotify = outState.getBoolean("extra_create_from_notify", false)
        return WaitingSPInfo(
            inviteState,
            waitingExtraInfo,
            otherSideAnswered,
            isFromSdk,
            sdkWaitingInfo,
            isCreateFromNotify,
            needShowShareDialog
        )
    }

    private fun saveWaitingInfoSP(info: String) {
        waitingInfoSP = info
    }

    override fun shouldForceTransparentBars(): Boolean = true

    /**
     * invite_state stores the enum name, or null when no response has been seen yet.
     * extra_create_from_notify records isWaitingForPermission() at save time.
     */
    private fun saveState(outState: Bundle): Bundle {
        val responseStatus = viewModel.responseStatus.value
        outState.putString("invite_state", responseStatus?.name)
        outState.putParcelable("waiting_extra_info", getWaitingExtraInfo())
        outState.putBoolean("other_side_answered", otherSideAnswered)
        outState.putBoolean("extra_sdk_from_flag", isFromSdk)
        outState.putParcelable("extra_sdk_waiting_info", mSdkWaitingInfo)
        outState.putBoolean("extra_create_from_notify", isWaitingForPermission())
        return outState
    }

    private fun showErrorDialog(id: Int) {
        // Avoids showing a dialog on a finishing or stopped activity.
        if (!isActivityRunning()) {
            return
        }
        alertDialog?.dismissWhenShowing()
        // Pressing the positive button always closes the waiting screen.
        alertDialog = DialogUtils.showPositiveDialog(this, id) { _, _ ->
            finishActivity()
        }
        alertDialog?.show()
    }

    override fun getDefaultOrientation(): Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    private fun cancelInvitation() {
        // A CANCEL hang-up is dispatched only when canHangUp(CANCEL) returns false.
        mediaConnection.let {
            if (!it.canHangUp(HangupReason.CANCEL)) {
                dispatchHangup(HangupReason.CANCEL)
            }
        }
    }

    override fun initViews() {
        // The first seven statuses below show a dialog whose text comes from
        // InitiatorNotifications. For every status, including null, the state label is reset to
        // the waiting text afterwards.
        viewModel.responseStatus.observe(this) {
            LogUtil.debug(TAG, "startObserve() inviteeResponseStatus:$it")
            when (it) {
                InvitationResponseStatus.RECEIVER_REFUSED,
                InvitationResponseStatus.RECEIVER_IS_BUSYING,
                InvitationResponseStatus.RECEIVER_IS_INCALL,
                InvitationResponseStatus.RECEIVER_ONLY_CONTACT,
                InvitationResponseStatus.RECEIVER_DENY_ALL,
                InvitationResponseStatus.RECEIVER_NOT_SUPPORT,
                InvitationResponseStatus.RECEIVER_EXECUTE_FAIL -> showErrorDialog(
                    InitiatorNotifications.getStatusStringRes(
                        it!!
                    )
                )

                InvitationResponseStatus.RECEIVER_NOT_RESPONSE -> {
                    // SDK callers get a dialog instead of navigation. Other callers finish, and
                    // when shareController is not launched the app is restarted at its main entry.
                    if (!isFromSdk) {
                        finishActivity()
                        LogUtil.debug(
                            TAG,
                            "immersiveMode ${shareController.isLaunched} taskroot $isTaskRoot"
                        )
                        if (!shareController.isLaunched) {
                            LogUtil.debug(
                                TAG,
                                "receiver not response when activity is taskRoot, go to main page"
                            )
                            // All activities are cleared first. The intent is then limited to this
                            // package with CLEAR_TOP and a flag telling the main page that the
                            // receiver did not respond. The transition is shown without animation.
                            BaseApplication.instance().finishAllActivities()
                            val intent = Intent("coloros.intent.action.SHARE_SCREEN")
                            intent.setPackage(BaseApplication.instance().packageName)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            val bundle = Bundle()
                            bundle.putBoolean(
                                "extra_receiver_not_response",
                                true
                            )
                            intent.putExtras(bundle)
                            startActivity(intent)
                            overridePendingTransition(0, 0)
                        }
                    } else {
                        showErrorDialog(
                            InitiatorNotifications.getStatusStringRes(
                                it!!
                            )
                        )
                    }
                }

                else -> {}
            }
            viewBinding.inviteStateInfo.text = getString(R.string.wait_accept)
        }
        // When there is no QR bitmap the avatar view is removed from the layout instead of showing
        // an empty image.
        viewModel.qrCodeBitmap.observe(this) {
            viewBinding.apply {
                if (it != null) {
                    inviteeAvatar.visibility = View.VISIBLE
                    inviteeAvatar.setImageBitmap(it)
                } else {
                    inviteeAvatar.visibility = View.GONE
                }
            }
        }
        // Two trailing spaces are appended to both subtitle and title text.
        viewModel.subtitle.observe(this) { viewBinding.inviteeNumber.text = "$it  " }
        viewModel.title.observe(this) {
            viewBinding.apply {
                // With no title, the name row is hidden and the number takes the larger name size;
                // for example, with the defaults the number changes from 72px to 96px.
                if (it.isNullOrEmpty()) {
                    inviteeName.visibility = View.GONE
                    inviteeNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize)
                } else {
                    inviteeName.visibility = View.VISIBLE
                    inviteeName.text = "$it  "
                    inviteeNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize)
                }
            }
        }

        // 1 switches to the link-share layout and 0 to the normal one; any other value leaves
        // visibility unchanged. The URL number copies the subtitle only at the moment of
        // switching.
        viewModel.progress.observe(this) {
            when (it) {
                1 -> {
                    viewBinding.apply {
                        bottomBar.visibility = View.GONE
                        bottomBarUrlShare.visibility = View.VISIBLE
                        waitingContentUrl.visibility = View.VISIBLE
                        waitingContent.visibility = View.GONE
                        inviteeNumberUrl.text = viewModel.subtitle.value
                    }
                }

                0 -> {
                    viewBinding.apply {
                        bottomBar.visibility = View.VISIBLE
                        waitingContent.visibility = View.VISIBLE
                        bottomBarUrlShare.visibility = View.GONE
                        waitingContentUrl.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back is ignored while connecting; the OnBackInvokedCallback registered in onCreate
        // applies the same rule to gesture back.
        if (viewModel.responseStatus.value == InvitationResponseStatus.CONNECTING) {
            return
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        responsiveUIModel.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.debug(TAG, "onCreate() $this")
        super.onCreate(savedInstanceState)
        // Returning here skips tracker, callback and panel setup; onDestroy still runs its
        // cleanup.
        if (shouldFinishToMain(viewModel.connectState)) return
        ActivityTracker.registerActivity(this)
        if (isFromSdk) {
            viewBinding.apply { tvLinkInvitation.visibility = View.GONE; backIv.visibility = View.GONE }
        }
        StateManager.getInstance().setCallback(connectionCallback)
        // If shareController is already launched when the screen opens, the ringtone is stopped.
        if (shareController.isLaunched) {
            viewModel.stopRingtone()
        }
        savedInstanceState?.let {
            shouldShowShareDialog = it.getBoolean(
                "extra_need_show_share_dialog",
                false
            )
        }
        val progressState = viewModel.progress.value
        // Example: a fresh start with progress 1 opens the panel; a recreation opens it only if it
        // was showing when the state was saved.
        if ((!isRecreating && progressState == 1) || (isRecreating && shouldShowShareDialog)) {
            showShareBottomSheet()
        }
        onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT,
            object : OnBackInvokedCallback {
                override fun onBackInvoked() {
                    if (viewModel.responseStatus.value == InvitationResponseStatus.CONNECTING) {
                        return
                    }
                    backCallback.onBackInvoked()
                }
            }
        )
    }

    override fun onDestroy() {
        LogUtil.debug(TAG, "onDestroy() $this")
        super.onDestroy()
        // Clears the shareController flag, then unregisters the callback that was registered in
        // onCreate. Open dialogs are also closed before the window goes away.
        shareController.setFlag(false)
        StateManager.getInstance().removeCallback(connectionCallback)
        bottomSheetDialog?.I0(false)
        alertDialog?.dismissWhenShowing()
        ActivityTracker.unregisterActivity(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtil.debug(TAG, "onNewIntent")
        // With no extras nothing changes. Extras without the key set waitingExtraInfo to null. A
        // showMode value is pushed to progress, which switches the layout through its observer.
        intent?.extras?.apply {
            waitingExtraInfo = getParcelable("waiting_extra_info")
            LogUtil.info(TAG, "onNewIntent showMode=${getWaitingExtraInfo()?.showMode}")
            getWaitingExtraInfo()?.showMode?.let {
                viewModel.progress.value = it
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The screen is kept on only while this activity is resumed; onResume adds the flag back.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        LogUtil.debug(TAG, "onResume() this:$this")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The share-dialog flag is added to the same bundle after saveState, so buildWaitingSPInfo
        // sees both the saved fields and the flag.
        shareController.extras = saveState(outState)
        val needShowShareDialog = bottomSheetDialog?.isShowing == true
        outState.putBoolean("extra_need_show_share_dialog", needShowShareDialog)
        val waitingInfo = buildWaitingSPInfo(outState, needShowShareDialog)
        // The JSON encoding and preference write run in a GlobalScope coroutine on the default
        // dispatcher, not on the calling thread.
        GlobalScope.launch {
            val waitingJson = gson.toJson(waitingInfo)
            saveWaitingInfoSP(waitingJson)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        LogUtil.debug(TAG, "onStop")
        // 等待态后台，保存Bundle
        if (viewModel.connectState.shareState == ShareState.WAITING) {
            val bundle = Bundle()
            shareController.bundle = saveState(bundle)
        }
    }

    private fun updateLayout() {
        nameTextSize = resources.getDimensionPixelSize(R.dimen.invitee_name_text_size).toFloat()
        numberTextSize = resources.getDimensionPixelSize(R.dimen.invitee_number_text_size).toFloat()
        // Only on fold devices whose display remapping is not disabled do the larger variants
        // apply to text, avatar and margins. Elsewhere only the two stored sizes change, and other
        // views keep their layout sizes.
        if (FoldStateUtil.isFoldDevice() && !FoldStateUtil.isFoldRemapDisplayDisabled()) {
            nameTextSize = resources.getDimensionPixelSize(
                R.dimen.invitee_name_text_size_w600
            ).toFloat()
            numberTextSize = resources.getDimensionPixelSize(
                R.dimen.invitee_number_text_size_w600
            ).toFloat()
            val infoTextSize = resources.getDimensionPixelSize(
                R.dimen.invitee_state_info_text_size_w600
            ).toFloat()
            val btnTextSize = resources.getDimensionPixelSize(
                R.dimen.invitee_btn_text_size_w600
            ).toFloat()
            LogUtil.info(TAG, "updateLayout() nameSize=$nameTextSize, numberSize=$numberTextSize")
            viewBinding.apply {
                inviteeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize)
                inviteeStatusUrl.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize)
                inviteeNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize)
                inviteeNumberUrl.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize)
                inviteStateInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize)
                tvLinkInvitation.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize)
                btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize)
                tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize)
                val avatarSize = resources.getDimensionPixelSize(
                    R.dimen.invitee_avatar_size_w600
                )
                LogUtil.info(TAG, "updateLayout() avatarSize=$avatarSize")
                // The cast assumes each of these views sits directly in a ConstraintLayout.
                // Reassigning layoutParams makes the change take effect.
                val params = inviteeAvatar.layoutParams as ConstraintLayout.LayoutParams
                params.apply {
                    width = avatarSize
                    height = avatarSize
                }
                inviteeAvatar.layoutParams = params
                val contentParams = waitingContent.layoutParams as ConstraintLayout.LayoutParams
                contentParams.apply {
                    topMargin = resources.getDimensionPixelSize(
                        R.dimen.invite_layout_margin_top_w600
                    )
                }
                waitingContent.layoutParams = contentParams
                val bottomParams = bottomBar.layoutParams as ConstraintLayout.LayoutParams
                bottomParams.apply {
                    bottomMargin = resources.getDimensionPixelSize(
                        R.dimen.invite_bottom_bar_margin_bottom_w600
                    )
                }
                bottomBar.layoutParams = bottomParams
            }
        }
    }

    private fun showShareBottomSheet(view: View? = null) {
        // A new panel is built on every call, so any visible one is closed first to avoid stacking
        // two.
        if (bottomSheetDialog?.isShowing == true) {
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog = LinkShareManager.getInstance().createSharePanel(this)
        bottomSheetDialog?.show()
        // The panel's drag view is made invisible but still takes up its space.
        bottomSheetDialog?.X0()?.dragView?.let {
            it.visibility = View.INVISIBLE
        }
    }

    override fun onNightModeChanged() {
        super.onNightModeChanged()
        if (bottomSheetDialog?.isShowing == true) { // 适配黑暗模式，重新创建弹窗
            // A panel that is currently showing is recreated so it picks up the new theme.
            showShareBottomSheet()
        }
        val value = viewModel.responseStatus.value
        // Reposting the same value reruns the observer, so an error dialog is rebuilt with the new
        // theme and the state text is reset.
        viewModel.responseStatus.postValue(value)
    }

    private fun startPreviewActivity() {
        val intent = Intent("sharescreen.intent.action.PREVIEW").apply {
            setPackage(packageName)
        }
        val bundle = Bundle()
        // Any field missing from the waiting extra info is passed as null.
        bundle.putString("inviter_name", getWaitingExtraInfo()?.contactName)
        bundle.putString("inviter_number", getWaitingExtraInfo()?.phoneNumber)
        bundle.putString("room_id", getWaitingExtraInfo()?.roomId)
        intent.putExtras(bundle)
        startActivity(intent)
        // The waiting screen is finished right after the preview starts, so it is not left behind
        // in the back stack.
        finish()
    }

    companion object {
        private const val TAG = "WaitingActivity"
    }
}
