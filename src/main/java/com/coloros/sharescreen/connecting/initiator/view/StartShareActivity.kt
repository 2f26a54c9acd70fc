/*
 * Lets the user type or pick a phone number in an input dialog and send a screen-sharing
 * invitation to it, then opens a waiting page. The view model's progressLiveData drives the input
 * dialog, and secondaryProgressLiveData feeds TopDialogTypeHandler for top-level prompts. The
 * activity both observes and writes these values, so lifecycle callbacks, dialog buttons and
 * request callbacks coordinate through them. A send first passes prerequisite checks for an active
 * call, an ongoing share, the network and mobile data, then calls callAssistanceApply, whose
 * ApplyCallback either opens the waiting page or records an invitation status and raises a prompt.
 * Permissions are requested in onCreate, the dialog builder and history adapter are prepared in
 * onInitFinished, and initDialog wires each newly shown dialog, with RequestRecordInfo.sharing
 * marking a request in flight across all these paths.
 */
package com.coloros.sharescreen.connecting.initiator.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.coloros.sharescreen.common.R as CommonR
import com.coloros.sharescreen.common.base.ActivityTracker
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.BaseVMActivity
import com.coloros.sharescreen.common.extensions.dismissWhenShowing
import com.coloros.sharescreen.common.extensions.getDeniedPermission
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.coloros.sharescreen.common.extensions.trimAll
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.permission.PermissionChecker
import com.coloros.sharescreen.common.permission.PermissionCheckerManager
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.DialogStatusUtil
import com.coloros.sharescreen.common.utils.DialogUtils
import com.coloros.sharescreen.common.utils.InputMethodUtil
import com.coloros.sharescreen.common.utils.KeyboardUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.NetWorkMonitor
import com.coloros.sharescreen.common.utils.PermissionUtil
import com.coloros.sharescreen.common.utils.PhoneNumberFormatter
import com.coloros.sharescreen.common.utils.SharePreference
import com.coloros.sharescreen.common.utils.SoftKeyboardListener
import com.coloros.sharescreen.common.utils.TimerUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.databinding.StartShareActivityNewBinding
import com.coloros.sharescreen.connecting.initiator.view.adapter.ContactHistoryListAdapter
import com.coloros.sharescreen.connecting.initiator.viewmodel.StartShareViewModel
import com.coloros.sharescreen.statemanager.StateManager
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.edittext.COUIEditText
import com.oplus.anim.EffectiveAnimationView
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.connect.InvitationResponseStatus
import com.oplus.sharescreen.domain.entities.state.connect.TimeOutReason
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.support.appcompat.R as SupportR
import apputil.PackageUtil
import app.autocomplete.AutoCompleteHelper
import app.autocomplete.AutoCompleteHelper.Suggestion
import app.autocomplete.SuggestionAdapter
import autocomplete.SuggestionPopup
import app.compat2.BuildVersion
import app.connect.ConnectCallback
import stats.Contact
import display.DarkModeUtils
import com.oplus.sharescreen.domain.callback.ApplyCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModelProvider
import com.coloros.sharescreen.common.utils.RequiredPermissions
import org.koin.android.ext.android.getKoinScope
import com.coloros.sharescreen.common.utils.ThemeColorUtil
import java.util.Timer

/**
 * Implements PermissionCheckerManager.PermissionListener, so permission results come back to
 * onPermissionGranted, onPermissionDenied and onInterrupt. The class is open, so it can be
 * subclassed.
 */
open class StartShareActivity :
    BaseVMActivity<StartShareViewModel, StartShareActivityNewBinding>(),
    PermissionCheckerManager.PermissionListener {
    /**
     * Built by initBottomSheetDialog and reused. Each show() call in showBottomSheetDialog and
     * showPopupWindow creates the dialog stored in bottomSheetDialog.
     */
    private var dialogBuilder: COUIAlertDialogBuilder? = null
    /**
     * The input dialog currently shown. It is replaced on every show and set to null by
     * goToWaitingPage after dismissal, so its views are looked up again in initDialog.
     */
    private var bottomSheetDialog: AlertDialog? = null
    /**
     * Last value from selectedContactLiveData, which may be null or an empty Contact. Its name and
     * photo URI are copied into the waiting-page extras.
     */
    private var contactInfo: Contact? = null
    /**
     * Number without spaces, captured at send time. goToWaitingPage reuses it for the extras and
     * the history, so it must be set before applyCallback runs.
     */
    private var inputNumber: String = ""
    /**
     * History suggestion popup. It is created lazily by initAutoComplete the first time
     * showPopupWindow runs and stays null until then, so every use is null-safe.
     */
    private var listPopupWindow: SuggestionPopup? = null
    /**
     * Set by initContent to its onDismissCallback argument. Only dismissBottomSheetDialog invokes
     * it, so a tap outside the dialog does not run it.
     */
    private var bottomSheetDismissCallback: (() -> Unit)? = null

    /** View components */
    private var editInput: COUIEditText? = null
    private var contactIcon: ImageView? = null
    private var progressView: EffectiveAnimationView? = null
    private var sendButton: Button? = null
    private var cancelButton: Button? = null
    /**
     * Last formatted text written to the field. onTextChanged compares against it because its own
     * setText call re-enters the watcher, and the equal value stops a second write.
     */
    private var currentText:String = ""
    /**
     * Internal rather than private, so code elsewhere in the module can reach it.
     * showKnowDialogAccordingStatus dismisses the old instance before storing a new one.
     */
    internal var invitationDialog: AlertDialog? = null
    /**
     * Holds the list dialog from showNoResponseDialog; cancelling that dialog finishes the
     * activity.
     */
    internal var noResponseDialog: AlertDialog? = null
    /**
     * Shared by showRationalDialog and showCombinedPermissionDialog. Each dismisses the previous
     * dialog before replacing it, so only one rationale is kept.
     */
    internal var rationalDialog: AlertDialog? = null
    /**
     * Set when a request is sent and cleared only in changeToNormalStatus, which runs on progress
     * value 4. Until then callAssistanceApply ignores further sends.
     */
    private var isApplying: Boolean = false
    /**
     * Created in initPopupAdapter, called from initBottomSheetDialog. The contactsLiveData
     * observer and showOrUpdateListPopUpWindowIfNeed use it, so they must not run before it
     * exists.
     */
    private lateinit var popupAdapter: ContactHistoryListAdapter
    /**
     * History entries passed to the adapter and to the popup. Filtering in onTextChanged and
     * filterContacts reads them, and deletion removes from them by position.
     */
    private var contactSuggestions = ArrayList<Suggestion>()
    /**
     * Recreated on every initDialog. The previous listener is detached first, and it is detached
     * again when the dialog closes for good.
     */
    private var keyboardListener: SoftKeyboardListener? = null
    /**
     * Timeout for the loading state. It is started in changeToLoadingStatus and cancelled when the
     * state returns to normal, or in onPause when the activity is finishing.
     */
    private var loadingTimer: Timer? = null
    /**
     * Set when the popup has to reappear later, either after the first notification check or after
     * onStop hid it. resumePopwindow reads the flag and always clears it.
     */
    private var shouldShowPopWindowWhenResumed: Boolean = false
    /**
     * Persisted through SharePreference under the given key, default false. onPermissionDenied
     * uses it to tell the first blocking denial, which only finishes, from later ones, which show
     * a settings dialog.
     */
    private var needShowGuideDialog by SharePreference("need_show_contact_guide_dialog", false)
    /**
     * Mode of the latest send. applyCallback reads it when the result arrives, to choose between
     * the SMS prompt and the waiting page.
     */
    private var isUrlShareMode = false
    /**
     * Set by onNightModeChanged. While it is true, resumePopwindow skips the popup; the keyboard
     * listener shows the popup again and clears the flag.
     */
    private var isNightModeChanged = false
    /**
     * Updated by afterTextChanged after every edit: true when the field is non-empty.
     */
    private var hasInputText = false

    /**
     * Gets StartShareViewModel through ViewModelProvider with a factory built on the activity's
     * Koin scope. getViewModelClass returns the same class.
     */
    override fun initViewModel() {
        viewModel = ViewModelProvider(
            ViewModelStoreProvider(this)(),
            ViewModelFactoryProvider(this, null, null, getKoinScope())()
        )[StartShareViewModel::class.java]
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    override fun shouldForceTransparentBars(): Boolean {
        return true
    }

    /**
     * Wires all observers. A picked contact fills the field, history names refill the popup
     * adapter, progress values drive the input dialog, and top-level values go to
     * TopDialogTypeHandler.
     */
    override fun initViews() {
        viewModel.selectedContactLiveData.observe(this) { data ->
            contactInfo = data
            data?.let { contact ->
                if (contact.phoneNumber.isNotBlank()) {
                    // The number is grouped for display, then stripped of spaces for the view
                    // model, so phoneNumber holds digits only while the field shows the grouped
                    // form.
                    val formattedNumber = PhoneNumberFormatter.groupWithSpaces(contact.phoneNumber)
                    val noSpaceFormatNumber = PhoneNumberFormatter.removeSpaces(formattedNumber)
                    viewModel.phoneNumber = noSpaceFormatNumber
                    setEditInputText(formattedNumber)
                }
            } ?: run {
                LogUtil.warn(TAG, "contact is null")
                setEditInputText("")
            }
        }
        viewModel.contactsLiveData.observe(this) { names ->
            LogUtil.debug(TAG, "setContactList")
            // Relies on popupAdapter already existing. initBottomSheetDialog creates it just
            // before calling fetchHistory.
            popupAdapter.replaceItems(names)
        }
        // 输入弹窗状态
        viewModel.progressLiveData.observe(this) { value ->
            when (value) {
                // Value 2 shows the input dialog, 3 switches it to loading, 4 restores the normal
                // state and 5 closes it. Values 0, 1 and 6 are read elsewhere and do nothing here.
                2 -> showBottomSheetDialog()
                3 -> changeToLoadingStatus()
                4 -> changeToNormalStatus()
                5 -> dismissBottomSheetDialog()
                else -> {}
            }
        }
        // 顶层提示弹窗状态
        viewModel.secondaryProgressLiveData.observe(this, TopDialogTypeHandler(viewModel, this))
    }

    /**
     * Always writes the spaced form. Writing triggers the text watcher, which stores the number
     * without spaces in the view model.
     */
    private fun setEditInputText(text: String) {
        val formatText = PhoneNumberFormatter.groupWithSpaces(text)
        editInput?.setText(formatText)
    }

    /** * Initialize the contact icon clicked listener 初始化联系人图标的点击事件 */
    private fun initContactIconListener(icon: ImageView?) {
        // Each tap counts a statistics event, then starts the picker in lifecycleScope on the main
        // dispatcher, so the launch is cancelled if the activity is destroyed first.
        icon?.setOnClickListener {
            LogUtil.debug(TAG, "initContactIconListener")
            StatisticsManager.trackClickContacts()
            lifecycleScope.launch(Dispatchers.Main) {
                jumpToPickContactsPage()
            }
        }
    }

    override fun getViewModelClass(): Class<StartShareViewModel> {
        return StartShareViewModel::class.java
    }

    override fun createViewBinding(): StartShareActivityNewBinding {
        return StartShareActivityNewBinding.inflate(layoutInflater)
    }

    /** 发起协助申请 */
    private fun callAssistanceApply(isUrlShareMode: Boolean = false) {
        // Stored on the instance because applyCallback reads it later, when the asynchronous
        // result arrives.
        this.isUrlShareMode = isUrlShareMode
        // Any running waiting page is finished before the new request starts.
        val waitingActivity = ActivityTracker.findActivity(WaitingActivity::class.java.name)
        if (waitingActivity?.isActivityRunning() == true) {
            LogUtil.info(TAG, "callAssistanceApply() waitingActivity.finish()")
            waitingActivity.finish()
        }
        LogUtil.debug(TAG, "callAssistanceApply() isApplying:$isApplying, isUrlShareMode: $isUrlShareMode")
        // Returns while a send is still loading. isApplying resets only through progress value 4.
        if (isApplying) {
            return
        }
        // Spaces are removed, so the request and the history get the bare number.
        inputNumber = viewModel.phoneNumber.trimAll()
        if (TextUtils.equals(viewModel.deviceConfig.getPackageName(), inputNumber)) {
            ToastUtils.showShortToast(this@StartShareActivity, R.string.same_number_of_src_and_target1)
            return
        }
        // Share state is reset before the request is marked as applying.
        StateManager.getInstance().resetShare()
        isApplying = true
        viewModel.connectState.shareType = viewModel.shareType
        // Value 3 switches the dialog to its loading look and starts the timeout timer through the
        // observer.
        viewModel.progressLiveData.value = 3
        // Marked as sharing before sending, so prejudgment rejects a second send. Every failure
        // path in applyCallback sets it back to false, and a successful path keeps it true through
        // goToWaitingPage.
        RequestRecordInfo.sharing = true
        viewModel.sendApply(inputNumber, applyCallback, this.isUrlShareMode)
    }

    /**
     * Handles the sendApply result. A success with an empty roomId, or with a target that is not
     * logged in outside link mode, returns the dialog to its normal state. Any other success opens
     * the waiting page.
     */
    private val applyCallback: ApplyCallback = object : ApplyCallback {
        override fun onSuccess() {
            LogUtil.debug(TAG, "applyCallback onSuccess")
            if (TextUtils.isEmpty(RequestRecordInfo.assistanceApply.roomId)) { // 申请异常，roomid为空
                LogUtil.error(TAG, "RequestRecordInfo.assistanceApply.roomId empty")
                RequestRecordInfo.sharing = false
                viewModel.progressLiveData.value = 4
            } else {
                // Time of the accepted request. gotoWaitingPageAccordingTime compares against it
                // to decide whether a fresh request is needed.
                RequestRecordInfo.timestamp = System.currentTimeMillis()
                // When the target is not logged in and this is not a link share, the dialog
                // returns to normal and sharing clears. SMS_TO_SEND is then recorded before
                // top-dialog value 2 is posted.
                if (!RequestRecordInfo.assistanceApply.targetLogin && !isUrlShareMode) {
                    viewModel.progressLiveData.value = 4
                    RequestRecordInfo.sharing = false
                    viewModel.invitationStatus = InvitationResponseStatus.SMS_TO_SEND
                    viewModel.secondaryProgressLiveData.value = 2
                } else {
                    goToWaitingPage(isUrlShareMode)
                    StatisticsManager.trackPushApplySuccess()
                }
            }
        }

        // Every failure first clears sharing and restores the normal state with value 4, which
        // also resets isApplying.
        override fun onFail(code: Int) {
            LogUtil.debug(TAG, "applyCallback onFail, code:$code")
            RequestRecordInfo.sharing = false
            viewModel.progressLiveData.value = 4
            when (code) {
                // These two codes are mapped to INVITE_REACH_LIMIT and reported through top-dialog
                // value 2.
                1005006, 1005007 -> {
                    viewModel.invitationStatus = InvitationResponseStatus.INVITE_REACH_LIMIT
                    viewModel.secondaryProgressLiveData.value = 2
                }

                else -> {
                    // Any other code keeps the user in the input flow. The keyboard reopens if the
                    // dialog is still visible; otherwise value 2 shows the dialog again.
                    if (bottomSheetDialog?.isShowing == true) {
                        showSoftInput(true)
                    } else {
                        viewModel.progressLiveData.value = 2
                    }
                }
            }
        }
    }

    /**
     * Registered with StateManager in onCreate and removed in onDestroy, so it is not kept after
     * the activity is destroyed.
     */
    private val connStateCallback: ConnectCallback = object : ConnectCallback {
        override fun onConnectSuccessSync() {
            LogUtil.debug(TAG, "connStateCallback onConnectSuccessSync()")
            // Forwards to the activity's own onConnectSuccessSync inside launch.
            launch {
                this@StartShareActivity.onConnectSuccessSync()
            }
        }

        override fun waitingTimeOut(reason: TimeOutReason) {
            LogUtil.debug(TAG, "waitingTimeOut, reason:$reason")
            when (reason) {
                TimeOutReason.OTHER_SIDE_NOT_RESPONSE -> {
                    // An OTHER_SIDE_NOT_RESPONSE timeout raises top-dialog value 1 only when a
                    // share is active. Other reasons are ignored.
                    if (viewModel.connectState.shareState != ShareState.NONE) {
                        viewModel.secondaryProgressLiveData.value = 1
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * 发起申请前的预判：状态、通话、共享和网络检查
     *
     * @param isUrlShareMode 是否是链接分享，默认为false
     * @param applyHandler 处理申请的回调函数，接收是否是链接分享的参数
     */
    private fun callAssistanceApplyWithPrejudgment(
        isUrlShareMode: Boolean = false,
        applyHandler: (Boolean) -> Unit = ::callAssistanceApply
    ) {
        // 防重复点击处理
        if (DialogStatusUtil.isDialogRunning(viewModel.progressLiveData.value ?: 0)) {
            return
        }
        // The checks run in a fixed order, and the first failing one stops the send. An active
        // call shows a dialog that finishes the activity; an ongoing share or a network that is
        // not validated shows a toast.
        LogUtil.debug(TAG, "in initButton")
        StatisticsManager.trackClickSendInvitation()
        // 通话中状态检测
        if (StateManager.getInstance().isPhoneSharing()) {
            LogUtil.debug(TAG, "isInCall, return")
            showCantSendWhenCallingDialog()
            return
        }
        // 共享屏幕中状态检测
        if (RequestRecordInfo.sharing) {
            ToastUtils.showShortToast(this@StartShareActivity, R.string.retry_after_finish_sharing)
            return
        }
        // 网络连接检测
        if (!NetWorkMonitor.isNetworkValidated(this)) {
            ToastUtils.showShortToast(this@StartShareActivity, R.string.no_network)
            return
        }
        // 处理网络连接状态
        if (NetWorkMonitor.isMobileNetwork(this)) {
            // On mobile data the user confirms first. The handler is passed along, so the chosen
            // action runs only after "continue".
            showMobileNetworkNotice(isUrlShareMode, applyHandler)
        } else {
            // applyHandler defaults to callAssistanceApply. gotoWaitingPageAccordingTime may pass
            // a lambda that skips the request and opens the waiting page directly.
            applyHandler(isUrlShareMode)
        }
    }

    /**
     * Not cancelable, so one button must be chosen. "Continue" runs the handler; "Cancel" may
     * reopen the input dialog.
     */
    private fun showMobileNetworkNotice(isUrlShareMode: Boolean, applyHandler: (Boolean) -> Unit) {
        COUIAlertDialogBuilder(this@StartShareActivity).setTitle(R.string.mobile_network_notice).setPositiveButton(
            R.string.continue_share
        ) { _, _ ->
            applyHandler(isUrlShareMode)
        }.setNegativeButton(R.string.button_cancel) { _, _ ->
            val status = viewModel.progressLiveData.value
            // The input dialog is rebuilt only when the state is neither showing (2) nor normal
            // (4). For example, after the SMS prompt's link button the value is 1, so cancelling
            // here reopens the dialog.
            if (status != 2 && status != 4) {
                viewModel.invitationStatus = InvitationResponseStatus.INVALID
                reShowBottomSheetDialog()
            }
        }.setCancelable(false).show()
    }

    /**
     * Not cancelable, and its only button finishes the activity.
     */
    private fun showCantSendWhenCallingDialog() {
        COUIAlertDialogBuilder(this@StartShareActivity).setTitle(R.string.cant_send_invitation_when_calling).setNegativeButton(
            R.string.known
        ) { _, _ ->
            finish()
        }.setCancelable(false).show()
    }

    /** Show the bottom edit dialog 显示输入号码的弹窗 */
    private fun showBottomSheetDialog() {
        LogUtil.debug(TAG, "showBottomSheetDialog() $isFinishing, $isDestroyed")
        // Skips the show when the activity is going away or a dialog is already showing, so
        // repeated value-2 events produce one dialog.
        if (isFinishing || isDestroyed) {
            return
        }
        if (bottomSheetDialog?.isShowing == true) {
            return
        }

        // 初始化对话框配置
        viewModel.delayedSetInitConfig(BaseApplication.instance.resources.configuration)

        // 显示对话框
        bottomSheetDialog = dialogBuilder?.show()

        // 初始化对话框内容
        initDialog()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initBottomSheetDialog() {
        LogUtil.info(TAG, "initBottomSheetDialog")
        // Both buttons get null listeners here. initDialog later attaches listeners directly to
        // the buttons, which stops a click from auto-dismissing the dialog.
        dialogBuilder = COUIAlertDialogBuilder(this@StartShareActivity, R.style.COUIAlertDialog_SingleEdit).apply {
            setTitle(R.string.input_phone_number)
            setPositiveButton(R.string.send_invite, null)
            setNegativeButton(R.string.button_cancel, null)
        }
        // The adapter must exist before fetchHistory, because the history observer writes into it.
        initPopupAdapter()
        viewModel.fetchHistory(this)
    }

    /**
     * Rebuilds the builder, the adapter and the history before value 2 shows a fresh dialog.
     * Prompts that replaced the input dialog use this to return to it.
     */
    private fun reShowBottomSheetDialog() {
        LogUtil.debug(TAG, "reShowBottomSheetDialog")
        initBottomSheetDialog()
        viewModel.progressLiveData.value = 2
    }

    /**
     * Check to show notification permission dialog 检查是否显示通知权限弹窗
     *
     * @param isMustRequestPermission Must request permission 是否必须申请权限
     */
    private fun checkNotificationSwitch(isMustRequestPermission: Boolean = false) {
        // 判断通知权限是否打开
        if (viewModel.checkNotificationPermission(this, isMustRequestPermission)) {
            // When checkNotificationPermission returns true, top-dialog value 3 is raised instead
            // of the input dialog.
            viewModel.secondaryProgressLiveData.value = 3
        } else if (viewModel.progressLiveData.value == 0) {
            LogUtil.debug(TAG, "checkNotificationSwitch() ${viewModel.progressLiveData.value}")
            // The input dialog is shown here only from the initial value 0. The suggestion popup
            // is deferred to the next onResume through the flag.
            viewModel.progressLiveData.value = 2
            shouldShowPopWindowWhenResumed = true
        }
    }

    private fun checkPermission() {
        // Collects every default permission that is still denied.
        val deniedPermission = getDeniedPermission(RequiredPermissions.getDefaultPermissions()).toList()
        LogUtil.debug(TAG, "checkPermission() deniedPermission=$deniedPermission")
        LogUtil.debug(TAG, "checkPermission() inputNumberDialogStatus=${viewModel.progressLiveData.value}")
        // When an optional permission is still denied and the flow has left state 0, nothing is
        // requested, so optional permissions are asked for only at the start.
        if (deniedPermission.any { it in optionalPermissions } && viewModel.progressLiveData.value != 0) {
            LogUtil.warn(TAG, "checkPermission() request not must permission in wrong state.")
            return
        }
        // Results arrive at onPermissionGranted or onPermissionDenied, and both continue into
        // checkNotificationSwitch when allowed.
        PermissionCheckerManager.instance.requestPermission(this, deniedPermission, this)
    }

    override fun getDefaultOrientation(): Int {
        // In landscape the current screen orientation is kept; otherwise portrait is forced.
        return if (ConfigUtil.isLandscape(this)) {
            ConfigUtil.getScreenOrientation(this)
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onNightModeChanged() {
        super.onNightModeChanged()
        // resumePopwindow reads this flag, and so does the keyboard listener, which shows the
        // popup again once the keyboard is up.
        isNightModeChanged = true
    }

    /** * Loading 变成普通状态时界面展示 */
    private fun restoreNormalState() {
        LogUtil.debug(TAG, "changeNormal")
        // The contact icon is clickable and visible only when the system contacts app is enabled.
        // INVISIBLE keeps its space in the layout.
        if (PackageUtil.isAppEnabled(this, "com.android.contacts")) {
            contactIcon?.apply {
                isClickable = true
                visibility = View.VISIBLE
            }
        } else {
            contactIcon?.apply {
                isClickable = false
                visibility = View.INVISIBLE
            }
        }
        progressView?.apply {
            // Stops the loading animation and removes its view from the layout.
            clearAnimation()
            visibility = View.GONE
        }

        val currentNumber = editInput?.editableText.toString()
        // Cancel is always enabled again, and Send only when the field has text.
        enableButton(cancelButton, null)
        if (currentNumber.isNotEmpty()) {
            enableButton(sendButton, getString(R.string.send_invite))
        } else {
            disableButton(sendButton, getString(R.string.send_invite))
        }
    }

    /** * 根据邀请状态提示用户， 弹窗和关闭的处理 */
    internal fun showKnowDialogAccordingStatus() {
        // Each branch dismisses the previous invitationDialog before storing the new one. Statuses
        // other than the three handled show nothing.
        LogUtil.debug(TAG, "showKnowDialogAccordingStatus ${viewModel.invitationStatus}")
        when (viewModel.invitationStatus) {
            InvitationResponseStatus.SMS_TO_SEND -> {
                invitationDialog?.dismissWhenShowing()
                invitationDialog = COUIAlertDialogBuilder(this@StartShareActivity).apply {
                    setTitle(R.string.invitation_failed)
                    setMessage(R.string.invitation_link_message_tips3)
                    setCancelable(false)
                    // The link button decides between a new link request and a direct waiting
                    // page, then resets the status and the top dialog. Progress 1 makes the next
                    // onResume show the input dialog again.
                    setPositiveButton(R.string.invitation_link) { _, _ ->
                        gotoWaitingPageAccordingTime()
                        StatisticsManager.statisticsLinkShareEntrance("entrance_receiver_not_auth")
                        viewModel.invitationStatus = InvitationResponseStatus.INVALID
                        viewModel.secondaryProgressLiveData.value = 0
                        viewModel.progressLiveData.value = 1
                    }
                    // Cancel resets the status and returns to a freshly built input dialog.
                    setNegativeButton(R.string.button_cancel) { _, _ ->
                        viewModel.secondaryProgressLiveData.value = 0
                        viewModel.invitationStatus = InvitationResponseStatus.INVALID
                        reShowBottomSheetDialog()
                    }
                }.show()
                StatisticsManager.trackShowOthersideNotGrantLogin()
            }
            // Acknowledging the send failure resets the status and the top dialog, then rebuilds
            // the input dialog.
            InvitationResponseStatus.SMS_SEND_FAILED -> {
                invitationDialog?.dismissWhenShowing()
                invitationDialog = DialogUtils.showPositiveDialog(
                    this, R.string.invite_fail_retry, listener =
                        { _, _ ->
                            viewModel.secondaryProgressLiveData.value = 0
                            viewModel.invitationStatus = InvitationResponseStatus.INVALID
                            reShowBottomSheetDialog()
                        })
            }
            // Same recovery as the send failure, for the reach-limit status.
            InvitationResponseStatus.INVITE_REACH_LIMIT -> {
                invitationDialog?.dismissWhenShowing()
                invitationDialog = DialogUtils.showPositiveDialog(
                    this, R.string.invite_times_reach_limit, listener =
                        { _, _ ->
                            viewModel.secondaryProgressLiveData.value = 0
                            viewModel.invitationStatus = InvitationResponseStatus.INVALID
                            reShowBottomSheetDialog()
                        })
            }
            else -> {}
        }
    }

    /** 申请超过 30 分钟则重新申请，否则直接进入等待页面 */
    private fun gotoWaitingPageAccordingTime() {
        // 1800000 ms is 30 minutes. An older request goes through prejudgment as a new link-mode
        // apply, while a recent one keeps the recorded room and only marks sharing and opens the
        // waiting page.
        if (System.currentTimeMillis() - RequestRecordInfo.timestamp > 1800000L) {
            callAssistanceApplyWithPrejudgment(true)
        } else {
            // The lambda ignores the mode it receives and always opens the waiting page in link
            // mode.
            callAssistanceApplyWithPrejudgment { _ ->
                RequestRecordInfo.sharing = true
                goToWaitingPage(true)
            }
        }
    }

    private fun changeToLoadingStatus() {
        LogUtil.debug(TAG, "changeToLoadingStatus")
        // The loading UI is applied before the timer starts.
        showLoadingState()
        // The timer is kept so that changeToNormalStatus and onPause can cancel it.
        loadingTimer = TimerUtil.createDefaultTimeoutTimer(LoadingTimeOutCallback(this))
    }

    /**
     * Hides the keyboard and the contact icon, shows the animation and disables both buttons, so
     * nothing can be edited or sent again while loading.
     */
    private fun showLoadingState() {
        LogUtil.debug(TAG, "changeLoading")
        showSoftInput(false)
        contactIcon?.isClickable = false
        contactIcon?.visibility = View.GONE
        progressView?.visibility = View.VISIBLE
        playLoadingAnimation()
        disableButton(sendButton, getString(R.string.send_loading))
        disableButton(cancelButton, null)
    }

    private fun playLoadingAnimation() {
        progressView?.let {
            // Chooses the night or day animation asset. post() runs the change on the view's
            // message queue instead of immediately.
            if (DarkModeUtils.isDarkMode(this@StartShareActivity)) {
                it.post {
                    it.setAnimation("loading_night.json")
                    it.playAnimation()
                }
            } else {
                it.post {
                    it.setAnimation("loading.json")
                    it.playAnimation()
                }
            }
        }
    }

    /**
     * When the timeout fires, the dialog returns to normal through value 4, the status becomes
     * SMS_SEND_FAILED and top-dialog value 2 is posted. It is internal rather than private, so
     * other code in the module can call it.
     */
    internal fun onLoadingTimeOut() {
        launch {
            viewModel.progressLiveData.value = 4
            viewModel.invitationStatus = InvitationResponseStatus.SMS_SEND_FAILED
            viewModel.secondaryProgressLiveData.value = 2
        }
    }

    private fun changeToNormalStatus() {
        LogUtil.debug(TAG, "changeToNormalStatus")
        // Clears isApplying first, so a new send is accepted, then restores the buttons and stops
        // the timeout.
        isApplying = false
        restoreNormalState()
        loadingTimer?.cancel()
    }

    /** Contacts pick page Jumped to page 跳转到了选择联系人页面 */
    private fun jumpToPickContactsPage() {
        LogUtil.debug(TAG, "jumpToPickContactsPage()")
        // Asks for a phone entry from a contact picker. The result comes back through
        // onActivityResult with CONTACT_REQUEST_CODE, and a failure to start is only logged.
        val phoneIntent =
            Intent(Intent.ACTION_PICK).apply {
                type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            }
        try {
            startActivityForResult(
                phoneIntent,
                CONTACT_REQUEST_CODE,
            )
        } catch (e: Throwable) {
            LogUtil.error(TAG, "jumpToPickContactsPage $e")
        }
        // The slide-in transition is applied even when starting the picker failed.
        overridePendingTransition(CommonR.anim.slide_in_from_bottom, CommonR.anim.no_anim)
    }

    /**
     * Get activity result 跳转联系人页面结果返回
     *
     * @param requestCode Request code 请求码
     * @param resultCode Result code 结果码
     * @param data Data 携带数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.debug(TAG, "onActivityResult, requestCode=$requestCode, resultCode=$resultCode")
        // Only a successful result with a data URI is used; the URI is handed to
        // queryContactByUri.
        if (requestCode == CONTACT_REQUEST_CODE && resultCode == RESULT_OK) {
            val contactData: Uri? = data?.data
            contactData?.let {
                viewModel.queryContactByUri(this, it)
            }
        }
    }

    /** Handle the back press event 处理返回键点击事件 */
    override fun onBackPressed() {
        LogUtil.verbose(TAG, "onBackPressed() $this")
        // After the default back handling, value 5 closes the input dialog and the popup is
        // dismissed.
        super.onBackPressed()
        viewModel.progressLiveData.value = 5
        listPopupWindow?.dismiss()
    }

    /** Activity on create, set layout from binding
     * Activity创建，绑定布局 */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Disables the window enter animation.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        // Order matters. The intent is read into the view model before the receiver-not-response
        // flag and the share state are checked.
        readIntent(savedInstanceState)
        LogUtil.debug(TAG, "onCreate() $this")
        handleReceiverResponse()
        initPermissionAndState()
        handleIntentShareType()
        setupBackPressCallback()
    }

    /**
     * 处理接收方未响应的情况
     */
    private fun handleReceiverResponse() {
        // The value-1 prompt is posted and the flag cleared at once, so it is raised a single
        // time.
        if (viewModel.receiverNotResponse) {
            viewModel.secondaryProgressLiveData.postValue(1)
            viewModel.receiverNotResponse = false
        }
    }

    private fun initPermissionAndState() {
        checkPermission()
        // Connection callbacks start here and stop in onDestroy.
        StateManager.getInstance().setCallback(connStateCallback)
    }

    private fun handleIntentShareType() {
        // 处理共享类型
        if (viewModel.connectState.shareState == ShareState.NONE) {
            // An idle share state clears a leftover sharing flag, so prejudgment does not block a
            // new send.
            RequestRecordInfo.sharing = false
        }
    }

    private fun setupBackPressCallback() {
        // Back gestures through the dispatcher first invoke backCallback if it is set. Value 5
        // then closes the input dialog, but only while the activity is alive.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT
        ) {
            if (!isFinishing && !isDestroyed) {
                backCallback?.onBackInvoked()
                viewModel.progressLiveData.value = 5
                listPopupWindow?.dismiss()
            }
        }
    }

    /** * 读取保存状态或intent中的数据 */
    private fun readIntent(savedInstanceState: Bundle?) {
        // Saved state takes precedence over the launch intent, so a recreated activity restores
        // its own values.
        val bundle: Bundle? = savedInstanceState ?: intent.extras
        bundle?.let {
            viewModel.readIntent(it)
        }

        LogUtil.debug(
            TAG,
            "readIntent() shareType=${viewModel.shareType}, " +
                    "isImmersive=${viewModel.isImmersive}, " +
                    "isReceiverNotResponse=${viewModel.receiverNotResponse}, " +
                    "currentNumber=${viewModel.phoneNumber}"
        )
    }

    override fun onDestroy() {
        LogUtil.debug(
            TAG,
            "onDestroy() ${viewModel.progressLiveData.value} " + "${viewModel.secondaryProgressLiveData.value} ",
        )
        // When isConfigChanged reports no change, the top-dialog value is reset to 0. Otherwise it
        // is kept for the recreated activity.
        if (!viewModel.isConfigChanged(BaseApplication.instance.resources.configuration, false)) {
            LogUtil.debug(TAG, "set topDialog value none when destroy")
            viewModel.secondaryProgressLiveData.value = 0
        }
        showSoftInput(false)
        // Writes 5, then 0, which leaves the shared progress value at its initial 0.
        viewModel.progressLiveData.value = 5
        listPopupWindow?.dismiss()
        viewModel.progressLiveData.value = 0
        StateManager.getInstance().removeCallback(connStateCallback)
        super.onDestroy()
    }

    override fun onPause() {
        LogUtil.verbose(TAG, "onPause() $this")
        super.onPause()
        // The timer is cancelled only when finishing. A plain pause keeps the loading timeout
        // running.
        if (isFinishing) {
            loadingTimer?.cancel()
        }
    }

    /** Activity on resume 回到Activity */
    override fun onResume() {
        super.onResume()
        LogUtil.debug(
            TAG,
            "onResume() inputNumberDialogStatus=${viewModel.progressLiveData.value}, " +
                    "topDialogStatus=${viewModel.secondaryProgressLiveData.value}, " + "shouldShowPopWindowWhenResumed=$shouldShowPopWindowWhenResumed",
        )
        // Nothing is restored while a top-level dialog value is pending.
        if (viewModel.secondaryProgressLiveData.value != 0) {
            return
        }
        when (viewModel.progressLiveData.value) {
            // Value 1, written by the SMS prompt's link button, reopens the input dialog.
            1 -> {
                viewModel.delayedSetInitConfig(resources.configuration)
                LogUtil.debug(TAG, "resume init post show")
                viewModel.progressLiveData.value = 2
            }

            // onStop also writes 4. On return, the dialog is reopened if it had closed; otherwise
            // focus, the keyboard and any deferred popup are restored.
            4 -> {
                if (bottomSheetDialog?.isShowing != true) {
                    viewModel.delayedSetInitConfig(resources.configuration)
                    LogUtil.debug(TAG, "resume SHOW_AFTER_LOADING post show")
                    viewModel.progressLiveData.value = 2
                } else {
                    setupSoftInput()
                    resumePopwindow()
                    // Clears the invitation notification, since the user is back on this screen.
                    NotificationManagerHelper.getInstance().cancelNotification(NOTIFICATION_INVITE_TIME_ID)
                }
            }

            // In the initial or showing state, only focus, the keyboard and any deferred popup are
            // restored.
            0, 2 -> {
                setupSoftInput()
                resumePopwindow()
                NotificationManagerHelper.getInstance().cancelNotification(NOTIFICATION_INVITE_TIME_ID)
            }

            else -> {}
        }
    }

    private fun resumePopwindow() {
        // Waits 500 ms, then shows the popup only if no top dialog is up and night mode has not
        // changed. The flag clears either way, so a skipped popup is not retried here.
        if (!shouldShowPopWindowWhenResumed) {
            return
        }
        launch {
            delay(500)
            LogUtil.debug(
                TAG,
                "show delayed popWindow ${viewModel.progressLiveData.value} " + "${viewModel.secondaryProgressLiveData.value}",
            )
            if (viewModel.secondaryProgressLiveData.value == 0 && !isNightModeChanged) {
                showOrUpdateListPopUpWindowIfNeed(false)
            }
            shouldShowPopWindowWhenResumed = false
        }
    }

    override fun onStop() {
        LogUtil.verbose(TAG, "onStop() $this")
        super.onStop()
        // Value 4 records that the activity left the foreground, and onResume uses it to decide
        // whether to reopen the dialog.
        viewModel.progressLiveData.value = 4
        // The popup is hidden only while the keyboard is up, and it is flagged to return on
        // resume.
        if (listPopupWindow?.isShowing == true && isImeVisible()) {
            LogUtil.debug(TAG, "onStop, dismiss popWindow")
            listPopupWindow?.dismiss()
            shouldShowPopWindowWhenResumed = true
        }
    }

    /** Set the status of editInput 设置editInput的输入状态 */
    @Suppress("DEPRECATION")
    private fun setupSoftInput() {
        // Requests focus and sets the dialog window to keep the keyboard visible, then shows the
        // keyboard explicitly.
        viewModel.delayedSetInitConfig(resources.configuration)
        editInput?.requestFocus()
        bottomSheetDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        val softInputMode = window?.attributes?.softInputMode
        LogUtil.debug(TAG, "softInputMode=$softInputMode")
        showSoftInput(true)
    }

    /**
     * 显示或隐藏软键盘
     *
     * @param shouldShow 是否显示软键盘
     */
    fun showSoftInput(shouldShow: Boolean) {
        // Does nothing when the field has not been created yet, for example before the first
        // initDialog.
        val inputText = editInput ?: run {
            LogUtil.debug(TAG, "showSoftInput editInput null")
            return
        }
        if (shouldShow) {
            InputMethodUtil.showSoftInput(inputText)
        } else {
            InputMethodUtil.hideSoftInput(inputText)
        }
    }

    /** * 初始化软键盘监听 */
    private fun initKeyboardListener() {
        LogUtil.debug(TAG, "initKeyboardListener()")
        // The previous listener is detached first, so each initDialog leaves one active listener.
        removeKeyboardListener()
        keyboardListener = null
        // Ensure the window is valid
        if (window == null || window.decorView == null) {
            return
        }

        // 创建监听器
        val changeListener = object : SoftKeyboardListener.OnChangeListener {
            override fun onChange() {
                // Keyboard changes are ignored once the activity is no longer running.
                if (!isActivityRunning()) {
                    LogUtil.warn(TAG, "onChange() activity is not running, return")
                    return
                }
                // 键盘显示且深色模式切换过，重新显示联系人列表
                if (keyboardListener?.isKeyboardShown() == true && isNightModeChanged) {
                    launch {
                        showOrUpdateListPopUpWindowIfNeed()
                        // Clearing the flag after showing the popup lets resumePopwindow show
                        // popups again.
                        isNightModeChanged = false
                    }
                }
            }
        }

        keyboardListener = SoftKeyboardListener(window).also { listener ->
            listener.setOnChangeListener(changeListener)
        }
    }

    override fun finish() {
        // Suppresses the exit animation after finishing.
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onPermissionGranted() {
        LogUtil.debug(TAG, "onPermissionGranted()")
        // With every requested permission granted, the flow continues to the notification check.
        checkNotificationSwitch()
    }

    /**
     * Optional denials alone continue to the notification check, forcing the notification request
     * when POST_NOTIFICATIONS was among them. A required denial ends in finish(), sometimes after
     * a settings dialog.
     */
    override fun onPermissionDenied(permissions: List<String>) {
        val deniedList = getDeniedPermission(permissions)
        LogUtil.debug(TAG, "onPermissionDenied() deniedPermission=$deniedList")

        // 检查必需权限
        val mustAllowPermission = deniedList.filter { it !in optionalPermissions }
        LogUtil.debug(TAG, "onPermissionDenied() mustAllowPermission=$mustAllowPermission")

        if (mustAllowPermission.isEmpty()) {
            // 如果没有必需权限，无需继续
            checkNotificationSwitch(deniedList.contains(Manifest.permission.POST_NOTIFICATIONS))
            return
        }

        // Narrows the required denials through filterDeniedPermissions. An empty result finishes
        // the activity without a dialog.
        val finalList = PermissionChecker.filterDeniedPermissions(this, mustAllowPermission.toMutableList())
        LogUtil.debug(TAG, "onPermissionDenied() neverAskList=$finalList")
        if (finalList.isNotEmpty()) {
            // The first time, the preference is set and the activity simply finishes. Every later
            // time, a settings dialog is shown.
            if (!needShowGuideDialog) {
                needShowGuideDialog = true
                LogUtil.debug(TAG, "Finish activity needShowGuideDialog=$needShowGuideDialog")
                finish()
                return
            }

            // More than one remaining permission shows the combined dialog, whose settings button
            // opens details for the microphone and contacts permissions together.
            if (finalList.size > 1) {
                showCombinedPermissionDialog(onClickSettings = {
                    PermissionChecker.startPermissionDetail(
                        this,
                        mutableListOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS)
                    )
                    finish()
                }, onClickCancel = { finish() })
            } else {
                val middleText: String
                val summaryText: String
                val permission: String
                // With a single permission, the contacts texts are used if READ_CONTACTS remains;
                // any other single permission gets the microphone texts.
                if (finalList.contains(Manifest.permission.READ_CONTACTS)) {
                    permission = Manifest.permission.READ_CONTACTS
                    middleText = getString(
                        R.string.perm_self_dialog_title, getString(R.string.perm_self_dialog_contact)
                    )
                    summaryText = getString(
                        R.string.perm_self_dialog_summary_contact,
                        getString(R.string.share_screen_name),
                        getString(R.string.perm_self_dialog_contact),
                    )
                } else {
                    permission = Manifest.permission.RECORD_AUDIO
                    middleText = getString(
                        R.string.perm_self_dialog_title, getString(R.string.perm_self_dialog_mic)
                    )
                    summaryText = getString(
                        R.string.perm_self_dialog_summary_mic,
                        getString(R.string.share_screen_name),
                        getString(R.string.perm_self_dialog_mic),
                    )
                }
                showRationalDialog(
                    middleText,
                    summaryText,
                    onClickSetting = {
                        PermissionChecker.startPermissionDetail(this, mutableListOf(permission))
                        finish()
                    },
                    onClickExit = { finish() },
                )
            }
        } else {
            LogUtil.warn(TAG, "onPermissionDenied... finalList empty")
            finish()
        }
    }

    override fun onInterrupt(permissions: List<String>) {
        super.onInterrupt(permissions)
        LogUtil.debug(TAG, "onPermissionInterrupt()")
    }

    internal fun dealBeforeDismiss() {
        LogUtil.debug(TAG, "dealBeforeDismiss()")
        // Detaches keyboard callbacks and closes the popup. It is internal, so callback objects
        // built outside the class can call it.
        keyboardListener?.setOnChangeListener(null)
        listPopupWindow?.dismiss()
    }

    /** Invitation dialog dismiss dealing 邀请隐藏处理 */
    internal fun dealOnBottomDismiss() {
        LogUtil.debug(
            TAG,
            "dealOnBottomDismiss(). ${viewModel.progressLiveData.value} " + "${viewModel.secondaryProgressLiveData.value}",
        )
        // A dismissal for which isConfigChanged reports a change, or with progress 6, keeps the
        // activity alive. Any other dismissal removes the keyboard listener and finishes.
        if (viewModel.isConfigChanged(BaseApplication.instance.resources.configuration)) {
            LogUtil.debug(TAG, "configuration changed, not finish the activity.")
            return
        }
        if (viewModel.progressLiveData.value == 6) {
            LogUtil.debug(TAG, "another dialog need to show, not finish the activity.")
            return
        }
        LogUtil.debug(TAG, "configuration not changed, finish the activity. this=$this")
        keyboardListener?.setOnChangeListener(null)
        removeKeyboardListener()
        finish()
    }

    private fun onNoResponseCancel(activity: StartShareActivity, di: DialogInterface) {
        // Cancelling the list dialog finishes the activity.
        activity.finish()
    }

    private fun onNoResponseItemClick(activity: StartShareActivity, di: DialogInterface, i: Int) {
        // Entries 0 and 1 both send again through prejudgment. Entry 2 clears the top dialog and
        // finishes.
        when (i) {
            0 -> callAssistanceApplyWithPrejudgment(applyHandler = activity::callAssistanceApply)
            1 -> callAssistanceApplyWithPrejudgment(applyHandler = activity::callAssistanceApply)
            2 -> {
                activity.viewModel.secondaryProgressLiveData.value = 0
                activity.finish()
            }
            else -> {}
        }
    }

    internal fun showNoResponseDialog() {
        LogUtil.debug(TAG, "showNoResponseDialog")
        val activity = this@StartShareActivity
        // Built from CommonR.array.list_dialog_array. Both the cancel callback and the cancel
        // listener finish the activity.
        noResponseDialog = DialogUtils.showListDialog(
            this, R.string.invitation_failed, R.string.no_response_tips, CommonR.array.list_dialog_array, { di -> activity.onNoResponseCancel(activity, di) }, { di, i -> activity.onNoResponseItemClick(activity, di, i) }
        )
        noResponseDialog?.setOnCancelListener {
            activity.finish()
        }
    }

    internal fun showNotificationRational() {
        // Records that the notification rationale was shown. The dialog then offers notification
        // settings, which finishes the activity, or continuing, which clears the top dialog and
        // shows the input dialog with value 2.
        PermissionUtil.setRationalNotification(true)
        val middleText =
            getString(
                R.string.perm_self_dialog_title,
                getString(R.string.perm_self_dialog_notification),
            )
        val summaryText =
            getString(
                R.string.perm_self_dialog_summary_notification,
                getString(R.string.share_screen_name),
                getString(R.string.perm_self_dialog_notification),
            )
        showRationalDialog(middleText, summaryText, {
            NotificationManagerHelper.getInstance().openNotificationSettings(
                this,
                packageName,
                applicationInfo.uid,
            )
            finish()
        }, {
            viewModel.secondaryProgressLiveData.value = 0
            viewModel.progressLiveData.value = 2
        })
    }

    private fun showRationalDialog(
        middleText: String,
        summaryText: CharSequence,
        onClickSetting: () -> Unit,
        onClickExit: () -> Unit
    ) {
        LogUtil.debug(TAG, "showRationalDialog()")
        // Replaces any previous rationale dialog, and creates none while the activity is not
        // running.
        rationalDialog?.dismissWhenShowing()
        if (!isActivityRunning()) {
            return
        }
        rationalDialog =
            PermissionChecker.createDialog(
                this,
                middleText,
                summaryText,
                onClickSetting,
                onClickExit,
            )
        rationalDialog?.show()
    }

    /**
     * Builds the two-permission dialog with a custom summary view. It is not cancelable, so
     * settings or exit must be chosen.
     */
    private fun showCombinedPermissionDialog(onClickSettings: (() -> Unit)?, onClickCancel: (() -> Unit)?) {
        LogUtil.debug(TAG, "showRationalDialog()")
        rationalDialog?.dismissWhenShowing()
        if (!isActivityRunning()) {
            return
        }
        val builder = COUIAlertDialogBuilder(this)
        builder.setTitle(resources.getString(R.string.perm_self_dialog_combine_title))
        builder.setCancelable(false)
        builder.setPositiveButton(resources.getString(R.string.setting_title)) { _, _ ->
            onClickSettings?.invoke()
        }
        builder.setNegativeButton(resources.getString(R.string.exit)) { _, _ ->
            onClickCancel?.invoke()
        }
        val customView = LayoutInflater.from(this).inflate(
            R.layout.perm_self_dialog_combine_layout, null
        )
        val textView = customView.findViewById<View>(R.id.id_top_summary) as TextView
        val combineSummary = resources.getString(
            R.string.perm_self_dialog_combine_summary,
            resources.getString(R.string.share_screen_name)
        )
        textView.text = combineSummary
        builder.setView(customView)

        // Show dialog
        rationalDialog = builder.show()
    }

    /**
     * Goto waiting page 跳转等待界面
     *
     * @param isUrlShareMode 是否是链接分享
     */
    private fun goToWaitingPage(isUrlShareMode: Boolean) {
        LogUtil.debug(TAG, "goToWaitingPage() mIsImmersive=${viewModel.isImmersive}")
        KeyboardUtil.hideKeyboard(this@StartShareActivity)
        RequestRecordInfo.sharing = true

        // The action selects the normal or immersive waiting page, and setPackage limits the
        // intent to this app.
        val waitingAction: String =
            if (!viewModel.isImmersive) "sharescreen.intent.action.initiator.WAITING"
            else "sharescreen.intent.action.IMMERSIVE_WAITING"
        val intent = Intent(waitingAction)
        intent.setPackage(packageName)

        // 封装需要传递的数据到Bundle
        val bundle = Bundle()
        // Carries the number, the contact name and photo, the room and the link lifetime. The last
        // two fields both become 1 in link mode and 0 otherwise.
        val waitingExtraInfo = WaitingExtraInfo(
            inputNumber,
            contactInfo?.contactName,
            contactInfo?.photoUri?.toString(),
            RequestRecordInfo.assistanceApply.roomId,
            1,
            RequestRecordInfo.assistanceApply.linkEffectiveSeconds,
            0,
            if (isUrlShareMode) 1 else 0,
            if (isUrlShareMode) 1 else 0
        )
        bundle.putParcelable("waiting_extra_info", waitingExtraInfo)
        bundle.putString("invite_state", "CONNECTING")

        // 将Bundle添加到Intent
        intent.putExtras(bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // The input dialog is dismissed and dropped before leaving, so a later value 2 builds a
        // new one.
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
        startActivity(intent)
        if (BuildVersion.isAndroid14OrLater()) {
            overridePendingTransition(CommonR.anim.activity_enter_alpha, 0)
        }
        // The number enters the history only once the waiting page has been launched, and value 4
        // restores the normal state. Immersive mode also finishes this activity.
        viewModel.addHistory(inputNumber)
        viewModel.progressLiveData.value = 4
        if (viewModel.isImmersive) {
            this@StartShareActivity.finish()
        }
    }

    override fun onInitFinished() {
        // Defaults the result to cancelled, then prepares the builder, adapter and history before
        // any value 2 can show the dialog.
        setResult(RESULT_CANCELED)
        initBottomSheetDialog()
    }

    /**
     * Restores full opacity and the enabled state. A null text leaves the label unchanged.
     */
    fun enableButton(button: Button?, text: String?) {
        LogUtil.verbose(TAG, "thisButton = $button")
        button?.apply {
            alpha = 1.0f
            isEnabled = true
            text?.let { setText(it) }
        }
    }

    /**
     * Dims the button to 0.3 alpha, recolours its text from the theme attribute and disables it. A
     * null text keeps the label.
     */
    fun disableButton(button: Button?, text: String?) {
        LogUtil.verbose(TAG, "thisButton = $button")
        button?.apply {
            alpha = 0.3f
            setTextColor(ThemeColorUtil.getThemeColor(this@StartShareActivity, SupportR.attr.couiColorContainerTheme, 0))
            isEnabled = false
            text?.let { setText(it) }
        }
    }

    /** 关闭发起页面的输入弹窗 */
    private fun dismissBottomSheetDialog() {
        // Unlike a tap outside, this path also runs bottomSheetDismissCallback after dismiss().
        LogUtil.debug(TAG, "dismissBottomSheetDialog, $dialogBuilder")
        bottomSheetDialog?.dismiss()
        bottomSheetDismissCallback?.invoke()
    }

    /**
     * 初始化输入弹窗的显示、关闭回调
     *
     * @param funcOnShow 横屏时弹窗显示后执行
     * @param funcOnDismiss 弹窗关闭后执行
     * @param onDismissCallback 主动关闭弹窗时执行
     */
    private fun initContent(
        funcOnShow: () -> Unit,
        funcOnDismiss: () -> Unit,
        onDismissCallback: () -> Unit
    ) {
        LogUtil.debug(TAG, "initContent() this=$this")
        // 初始化状态为不可用
        disableButton(sendButton, null)
        // Outside taps cancel the dialog, which still reaches the dismiss listener below.
        bottomSheetDialog?.setCanceledOnTouchOutside(true) // 允许点击外部取消

        // 设置取消回调
        bottomSheetDismissCallback = onDismissCallback

        // 设置解散监听器
        bottomSheetDialog?.setOnDismissListener {
            // The dismiss callback runs through dismissAfterDelay in a new main-dispatcher scope
            // that is not tied to the activity lifecycle.
            CoroutineScope(Dispatchers.Main).launch {
                dismissAfterDelay(funcOnDismiss)
            }
        }

        bottomSheetDialog?.setOnShowListener {
            LogUtil.debug(TAG, "OnShow isLandscape ${ConfigUtil.isLandscape(this@StartShareActivity)}")
            // 根据设备方向设置显示行为
            if (ConfigUtil.isLandscape(
                    this@StartShareActivity
                )
            ) {
                // Only in landscape does the show callback run, through showAfterDelay.
                CoroutineScope(Dispatchers.Main).launch {
                    showAfterDelay(funcOnShow)
                }
            }
        }
    }

    private fun updateSendButtonState() {
        val currentNumber = editInput?.editableText.toString()
        // Cancel is always enabled; Send is enabled only when the field has text.
        enableButton(cancelButton, null)
        if (currentNumber.isNotEmpty()) {
            enableButton(sendButton, getString(R.string.send_invite))
        } else {
            disableButton(sendButton, getString(R.string.send_invite))
        }
    }

    private fun initEditTextView() {
        editInput?.apply {
            // 添加按键监听器
            setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back closes the popup but returns false, so the key still reaches the
                    // dialog.
                    LogUtil.debug(TAG, "OnKey KEYCODE_BACK, dismiss popWindow")
                    listPopupWindow?.dismiss()
                }
                false
            }

            // 设置点击监听器
            setOnClickListener {
                val inputText = editInput?.text.toString()
                LogUtil.debug(TAG, "setOnClickListener, ${listPopupWindow?.isShowing}")

                // On an empty field, a tap in portrait hides a showing popup. If the popup is not
                // showing, the tap shows it when the keyboard is up or the screen is landscape,
                // and otherwise opens the keyboard. A tap on a non-empty field always hides the
                // popup.
                when {
                    inputText.isEmpty() -> {
                        when {
                            listPopupWindow?.isShowing == true -> {
                                if (!ConfigUtil.isLandscape(this@StartShareActivity)) {
                                    LogUtil.debug(TAG, "popupWindow is showing, dismiss popWindow")
                                    listPopupWindow?.dismiss()
                                }
                            }
                            isImeVisible() || ConfigUtil.isLandscape(this@StartShareActivity) -> {
                                showOrUpdateListPopUpWindowIfNeed(false)
                            }
                            else -> {
                                LogUtil.debug(TAG, "IME is not visible, no need show popup window.")
                                CoroutineScope(Dispatchers.Main).launch {
                                    showSoftInput(true)
                                }
                            }
                        }
                    }
                    else -> {
                        LogUtil.debug(TAG, "editInput click is not zero, dismiss popWindow")
                        listPopupWindow?.dismiss()
                    }
                }
            }

            // 添加文本变化监听器
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                // Reformats the input, filters history into the popup and updates the view model.
                // setText re-enters this watcher, and currentText stops the nested pass from
                // writing again.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val tmpString = s.toString()
                    LogUtil.verbose(TAG, "onTextChanged() tmp=$tmpString, mCurrentText:$currentText")
                    // 非标准格式的号码先格式化
                    val transString: String
                    // Text not yet in the grouped format is regrouped. If it came from tapping a
                    // suggestion, the grouped text is written, the popup closes and the rest is
                    // skipped, leaving the update to the nested call.
                    if (!PhoneNumberFormatter.isValidFormat(tmpString)) {
                        transString = PhoneNumberFormatter.groupWithSpaces(tmpString)
                        LogUtil.debug(
                            TAG,
                            "!isValidMobilePhoneWithSpace() trans=$transString, isSetFromItemClick:${listPopupWindow?.isTextFromSelection}"
                        )
                        listPopupWindow?.let { popup ->
                            if (popup.isTextFromSelection) {
                                popup.isTextFromSelection = false
                                editInput?.setText(transString)
                                popup.dismiss()
                                return
                            }
                        }
                    } else {
                        transString = tmpString
                    }
                    // For example, a typed digit yields unformatted text whose grouped form
                    // differs from currentText, so it is stored and written back. The nested call
                    // then finds it equal and only updates the number.
                    if (currentText != transString) {
                        currentText = transString
                        editInput?.setText(transString)
                        // 按输入内容过滤联系人列表
                        val suggestions = listPopupWindow?.items
                        suggestions?.clear()
                        if (contactSuggestions.size > 0) {
                            for (suggestion in contactSuggestions) {
                                // A suggestion matches when its raw or grouped label contains the
                                // text as currently typed.
                                if (suggestion.label.contains(tmpString) ||
                                    PhoneNumberFormatter.groupWithSpaces(suggestion.label).contains(tmpString)
                                ) {
                                    suggestions?.add(suggestion)
                                }
                            }
                        }
                        // The popup is refreshed or shown only when there are matches; otherwise
                        // it is dismissed.
                        listPopupWindow?.let { popup ->
                            if (suggestions?.isNotEmpty() == true) {
                                popup.notifyDataSetChanged()
                                if (popup.isShowing) {
                                    popup.refresh(editInput, false)
                                } else {
                                    popup.show(editInput)
                                }
                            } else {
                                popup.dismiss()
                            }
                        }
                    }
                    // Every change, nested ones included, stores the number without spaces in the
                    // view model.
                    onInputNumberChanged(PhoneNumberFormatter.removeSpaces(tmpString))
                }
                override fun afterTextChanged(s: Editable) {
                    val tmpString = s.toString()
                    LogUtil.verbose(TAG, "afterTextChanged() tmp=$tmpString")
                    when {
                        // Only Send follows the field's emptiness; Cancel is left unchanged.
                        tmpString.isNotEmpty() -> enableButton(sendButton, null)
                        else -> {
                            LogUtil.debug(TAG, "afterTextChanged, show popWindow")
                            disableButton(sendButton, null)
                        }
                    }
                    // 更新输入状态
                    hasInputText = tmpString.isNotEmpty()
                }
            })
            // 设置焦点变化监听器 Get focus 获得焦点
            val focusChangeListener = { message: String, hasFocus: Boolean ->
                LogUtil.debug(TAG, message)
                when {
                    // Both focus callbacks share this handler. Losing focus hides the popup, and
                    // gaining it with an empty field and known history shows the popup.
                    !hasFocus && listPopupWindow?.isShowing == true -> {
                        listPopupWindow?.dismiss()
                    }
                    hasFocus && contactSuggestions.size > 0 && editInput?.text?.length == 0 -> {
                        LogUtil.debug(TAG, "onFocus, show popWindow")
                        showOrUpdateListPopUpWindowIfNeed(false)
                    }
                }
            }
            setEditFocusChangeListener { _, hasFocus ->
                focusChangeListener("1onEditFocus, setEditFocusChangeListener", hasFocus)
            }
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                focusChangeListener("2onFocusChange, onFocusChangeListener", hasFocus)
            }
        }
    }

    private fun onInputNumberChanged(number: String) {
        // Always mirrors the field into the view model.
        viewModel.phoneNumber = number
        // 输入框清空时同时清除已选联系人
        if (number.isEmpty() && viewModel.selectedContactLiveData.value?.phoneNumber?.isNotEmpty() == true) {
            // Clearing the field replaces a selected contact with an empty Contact, so the old
            // name and photo are not sent with a new number.
            viewModel.selectedContactLiveData.value = Contact()
        }
    }

    /**
     * 初始化联系人输入对话框 该函数负责配置底部弹出对话框的所有UI组件和交互逻辑
     *
     * 主要功能： 1. 设置对话框窗口参数 2. 初始化输入框和按钮 3. 配置按钮点击事件 4. 初始化各种监听器 5. 回填已输入的号码
     */
    private fun initDialog() {
        // Runs after every show, because each builder show() creates a new dialog whose views must
        // be looked up again.
        LogUtil.debug(TAG, "initDialog")
        // 1. 设置窗口软键盘模式
        bottomSheetDialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
        // 2. 初始化输入框、联系人图标、进度视图和发送按钮的引用
        editInput = bottomSheetDialog?.findViewById(R.id.edit_input)
        contactIcon = bottomSheetDialog?.findViewById(R.id.contact_icon)
        progressView = bottomSheetDialog?.findViewById(R.id.progress)
        // Listeners set directly on these buttons replace the builder's null ones, so Send does
        // not auto-dismiss the dialog.
        sendButton = bottomSheetDialog?.getButton(DialogInterface.BUTTON_POSITIVE)
        cancelButton = bottomSheetDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
        // 3. 获取屏幕尺寸以设置对话框宽度
        val windowManager: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // The dialog width is set to the full real display width.
        windowManager.defaultDisplay.getRealMetrics(metrics)
        val width = metrics.widthPixels
        val lp = bottomSheetDialog?.window?.attributes
        lp?.width = width
        bottomSheetDialog?.window?.attributes = lp
        // 4. 配置发送按钮点击事件
        sendButton?.setOnClickListener {
            callAssistanceApplyWithPrejudgment()
        }
        cancelButton?.setOnClickListener {
            // Cancel goes through value 5, so dismissBottomSheetDialog also runs the dismiss
            // callback.
            viewModel.progressLiveData.value = 5
        }
        // 5. 自动获取输入框焦点
        editInput?.requestFocus()
        // 6. 初始化发送按钮状态
        updateSendButtonState()
        // 7. 设置对话框内容和回调
        initContent(
            funcOnShow = ShowOrUpdatePopupCallback(this), funcOnDismiss = DealOnBottomDismissCallback(this), onDismissCallback =
                DealBeforeDismissCallback(this)
        )
        // 8. 初始化EditText的各种监听器
        initEditTextView()
        // 9. 初始化联系人选择按钮
        initContactIconListener(contactIcon)
        // A new keyboard listener is attached to this dialog's window.
        initKeyboardListener()
        // 11. 如果用户已有输入的电话号码，显示它
        if (viewModel.phoneNumber.isNotEmpty()) {
            // A number already in the view model, from the intent or from earlier typing, is
            // written back into the field.
            setEditInputText(viewModel.phoneNumber)
        }
        // 12. 根据设备是否支持联系人选择应用显示联系人图标
        if (PackageUtil.isAppEnabled(this, "com.android.contacts")) {
            // The contact icon is shown only when the system contacts app is enabled.
            contactIcon?.visibility = View.VISIBLE
        } else {
            contactIcon?.visibility = View.INVISIBLE
        }
    }

    private fun showPopupWindow() {
        LogUtil.debug(TAG, "showPopupWindow() $listPopupWindow")
        // Does nothing once the activity has stopped running.
        if (!isActivityRunning()) {
            LogUtil.debug(TAG, "startShareActivity is not running, return")
            return
        }
        // If the dialog is not showing, show it first. 如果弹窗没有显示，先显示弹窗
        if (bottomSheetDialog?.isShowing != true) {
            // Shows the input dialog again if it was closed, before the popup is anchored to it.
            bottomSheetDialog = dialogBuilder?.show()
        }

        // The first call creates the popup 100 ms later on the dialog's decor view, and later
        // calls only show the existing popup.
        if (listPopupWindow == null) {
            // 延迟初始化弹出窗口
            bottomSheetDialog?.window?.decorView?.postDelayed({
                initAutoComplete(editInput)
            }, 100)
        } else {
            LogUtil.debug(TAG, "popUpWindow != null")
            listPopupWindow?.show(editInput)
        }
    }


    internal fun showOrUpdateListPopUpWindowIfNeed(isForceUpdate: Boolean = false) {
        // The popup is shown only when history exists in both the view model and the adapter and
        // the field is empty; otherwise it is dismissed. A popup already showing is left alone
        // unless isForceUpdate is true.
        if (viewModel.getContactList().isNotEmpty() && popupAdapter.items.isNotEmpty()) {
            // 如果输入框中存在内容，则弹出框需要关闭
            val editContent = getEditInputText()
            if (!editContent.isNullOrEmpty()) {
                LogUtil.info(TAG, "editContent is not empty, dismiss popWindow")
                listPopupWindow?.dismiss()
                return
            }
            if (listPopupWindow?.isShowing == true && !isForceUpdate) {
                return
            }
            LogUtil.debug(
                TAG,
                "showOrUpdateListPopUpWindowIfNeed() ${listPopupWindow?.isShowing}",
            )
            showPopupWindow()
        } else {
            LogUtil.info(TAG, "Contact list is empty, dismiss popWindow")
            listPopupWindow?.dismiss()
        }
    }

    private fun isImeVisible(): Boolean {
        // Reads keyboard visibility from the field's root window insets, and returns false when
        // the field or its insets are absent.
        return editInput?.rootWindowInsets?.let { insets ->
            WindowInsetsCompat.toWindowInsetsCompat(insets)
                .isVisible(WindowInsetsCompat.Type.ime())
        } ?: false
    }

    private fun initPopupAdapter() {
        popupAdapter = ContactHistoryListAdapter(
            this@StartShareActivity,
            contactSuggestions
        )
        // A deletion removes the entry at the same position from the history store, from
        // contactSuggestions and from the popup's items. It then refreshes or hides the popup and
        // forces an update.
        popupAdapter.setListener(object : SuggestionAdapter.DeleteListener {
            override fun onDeleteClick(position: Int) {
                LogUtil.debug(TAG, "callback, position = $position")
                // Negative positions are ignored, and an out-of-range position skips each removal
                // separately.
                if (position < 0) {
                    return
                }

                if (position < contactSuggestions.size) {
                    viewModel.removeHistory(contactSuggestions[position].label)
                    contactSuggestions.removeAt(position)
                }

                val suggestions = listPopupWindow?.items
                if (suggestions != null && position < suggestions.size) {
                    suggestions.removeAt(position)
                }
                popupAdapter.notifyDataSetChanged()
                if (listPopupWindow?.isShowing == true) {
                    if (contactSuggestions.isEmpty()) {
                        listPopupWindow?.dismiss()
                    } else {
                        listPopupWindow?.refresh(editInput, false)
                    }
                }
                showOrUpdateListPopUpWindowIfNeed(true)
            }
        })
    }

    /**
     * 过滤联系人电话号码
     *
     * @param editable 编辑的文本
     * @return 包含联系人信息的过滤后的列表
     */
    private fun filterContacts(activity: StartShareActivity, editable: Editable): List<Suggestion> {
        // Matches by plain substring on labels and returns an empty list for empty input. Unlike
        // onTextChanged, it does not also try the grouped label.
        val filterPersons = mutableListOf<Suggestion>()

        // 如果文本长度为0，直接返回空列表
        if (editable.length <= 0) {
            return filterPersons
        }

        // 遍历联系人列表，过滤出包含查询文本的联系人
        for (person in activity.contactSuggestions) {
            val shouldAdd = person.label.contains(editable.toString())
            if (shouldAdd) {
                filterPersons.add(person)
            }
        }

        return filterPersons
    }

    /**
     * Init the history contact popup window of the input box 初始化输入框的历史联系人弹窗
     *
     * @param editInput Input box 输入框
     */
    private fun initAutoComplete(
        editInput: COUIEditText?
    ) {
        // The helper builds the popup with filterContacts as its filter. The width offset is twice
        // the delete-item end margin, and the shared popupAdapter replaces the default adapter.
        LogUtil.debug(TAG, "initAutoComplete, size = ${contactSuggestions.size}")
        val autoCompleteHelper = AutoCompleteHelper()
        autoCompleteHelper.setFilter {
            filterContacts(this, it)
        }
        val popup: SuggestionPopup? = autoCompleteHelper.createPopup(
            this,
            editInput,
            contactSuggestions,
            contactSuggestions,
            null,
            false
        )
        if (popup != null) {
            popup.setWidthOffset(
                applicationContext.resources.getDimensionPixelOffset(
                    CommonR.dimen.history_delete_item_margin_end
                ) * 2
            )
            this.listPopupWindow = popup
        }

        val adapter = popupAdapter
        listPopupWindow?.setAdapter(adapter)
        listPopupWindow?.show(editInput)
    }

    private fun removeKeyboardListener() {
        // Detaches the listener from the activity window; the field keeps the object until
        // initKeyboardListener sets it to null.
        keyboardListener?.detachWindow(window)
    }

    /**
     * 获取编辑输入框的文本内容
     *
     * @return 输入框中的文本字符串，如果输入框为null则返回空字符串
     */
    private fun getEditInputText(): String {
        // Returns an empty string when the field is absent.
        return editInput?.text?.toString() ?: ""
    }

    /**
     * optionalPermissions tells checkPermission and onPermissionDenied which denials still allow a
     * share to start. CONTACT_REQUEST_CODE is matched in onActivityResult, and the notification id
     * is cancelled in onResume.
     */
    companion object {
        private const val TAG = "StartShareActivity"
        private const val CONTACT_REQUEST_CODE = 1
        private const val NOTIFICATION_INVITE_TIME_ID = 3001

        /** 非必需的权限，被拒绝时不影响发起共享 */
        private val optionalPermissions = listOf(
            PermissionUtil.getStoragePermission(),
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS
        )
    }
}
