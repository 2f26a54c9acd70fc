/*
 * Runs the main settings page for screen sharing. initView binds preferences by key, initEvents
 * subscribes to the shared view model's LiveData, and onPreferenceTreeClick routes taps into that
 * view model. Observers turn view model state into row visibility, summaries, dialogs and
 * navigation. Choosing an invite mode can start a contacts permission request. A denial there sets
 * a status that the permissionStatus observer turns into a rationale dialog. The needCheckOnce and
 * overlaysPermissionPending flags limit how often the resume-time permission check and the overlay
 * dialog run, and lifecycle callbacks set and clear those flags.
 */
package com.coloros.sharescreen.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowInsets
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import com.coloros.sharescreen.AuthType
import com.coloros.sharescreen.R
import com.coloros.sharescreen.base.BaseShareScreenMainFragment
import com.coloros.sharescreen.common.extensions.dismissWhenShowing
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.coloros.sharescreen.common.extensions.isPermissionGranted
import com.coloros.sharescreen.common.extensions.startAppOverlaysSettings
import com.coloros.sharescreen.common.permission.PermissionChecker
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.Debouncer
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.IntentUtils
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.NetWorkMonitor
import com.coloros.sharescreen.common.utils.ThemeColorUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.common.utils.UpdateChecker
import com.coloros.sharescreen.statemanager.datatransfer.VersionSupporter
import com.coloros.sharescreen.viewmodel.ShareScreenMainViewModel
import com.coloros.sharescreen.viewmodel.ShareScreenMainViewModel.CheckPermissionStatus
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareScreenMainFragment : BaseShareScreenMainFragment() {
    /**
     * Its checked state is loaded from isConfigured in onResume and saved through setConfigToggle
     * in onPause and on click. It is hidden when VersionSupporter reports no mirage support.
     */
    private var hideNotificationPreference: COUISwitchPreference? = null
    private var privacyPolicyPreference: COUIJumpPreference? = null
    private var collectInfoPreference: COUIJumpPreference? = null
    private var aboutPreference: COUIJumpPreference? = null
    /**
     * One slot shared by the contacts rationale dialog and the overlay dialog. Any earlier dialog
     * is dismissed before a new one is stored, and onDestroy dismisses whatever is left.
     */
    private var permissionDialog: AlertDialog? = null

    private var topAuthTipCategory: COUIPreferenceCategory? = null
    private var updateVersionPreference: COUIPreference? = null
    private var allowWhoInvitePreference: COUIMenuPreference? = null

    /**
     * Cleared after the first resume-time permission check and set back in onStop. A pause and
     * resume without a stop therefore skips the check.
     */
    private var needCheckOnce = true
    /**
     * Allows the overlay dialog only while true. Showing the dialog clears it, so onResume and the
     * loading observer cannot open it twice. The settings button and onDestroy set it again.
     */
    private var overlaysPermissionPending = true
    /**
     * Reads resources, so the fragment must be attached to a context when this is called.
     */
    val title: String get() = resources.getString(R.string.share_screen_product_name)
    override val preferencesResId: Int = R.xml.share_screen_main

    private val updateChecker = UpdateChecker()

    /**
     * Needs API 30 because WindowInsets.Type and getInsetsIgnoringVisibility exist only from that
     * level.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private val windowInsetsListener = View.OnApplyWindowInsetsListener { v, insets -> applyBottomInsetPadding(v, insets) }

    /**
     * Keeps the view's left, top and right padding and sets the bottom padding to the navigation
     * bar height, even while the bar is hidden. For example, a 48 px bar gives 48 px bottom
     * padding. Returning CONSUMED stops the insets from reaching child views.
     */
    private fun applyBottomInsetPadding(v: View, insets: WindowInsets): WindowInsets {
        val bars = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bars.bottom)
        return WindowInsets.CONSUMED
    }

    @SuppressLint("NewApi")
    override fun initView(view: View) {
        // findPreference returns null when the XML has no such key, so every later use of these
        // fields is a safe call.
        topAuthTipCategory = findPreference(KEY_TOP_AUTH_TIP_CATEGORY)
        updateVersionPreference = findPreference(KEY_UPDATE_VERSION)
        hideNotificationPreference = findPreference(KEY_HIDE_NOTIFICATION)
        allowWhoInvitePreference = findPreference(KEY_ALLOW_WHO_INVITE)
        privacyPolicyPreference = findPreference(KEY_PRIVACY_POLICY)
        collectInfoPreference = findPreference(KEY_COLLECT_INFO_LIST)
        if (FoldStateUtil.isWifiOnly()) {
            collectInfoPreference?.isVisible = false
        }

        aboutPreference = findPreference(KEY_ABOUT)
        // Fills the product name into the formatted about title.
        aboutPreference?.title = resources.getString(R.string.operate_mode_about_string, getString(R.string.share_screen_product_name))
        if (!VersionSupporter.isSupportMirage()) {
            hideNotificationPreference?.isVisible = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtil.debug(TAG, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initEvents() {
        // Captured once here. The sharingEnabled observer below uses the activity as its lifecycle
        // owner, so that observer lives as long as the activity, not the view.
        val activity = activity
        shareScreenViewModel.loginState.observe(viewLifecycleOwner) {
            // The auth tip category is shown only while the user is logged out.
            topAuthTipCategory?.isVisible = !it
        }
        // Each handled value is reset to AUTH_NONE so that a later re-observation does not replay
        // the same event. The reset goes through this observer again and falls into the empty else
        // branch.
        shareScreenViewModel.authType.observe(viewLifecycleOwner) {
            when (it) {
                AuthType.AUTH_FROM_TIP -> {
                    onTipAuthSuccess()
                    shareScreenViewModel.authType.value = AuthType.AUTH_NONE
                }
                AuthType.AUTH_FROM_BTN_SHARE_SCREEN, AuthType.AUTH_FROM_BTN_REQUEST_ASSISTANCE -> {
                    LogUtil.info(TAG, "onButtonAuthSuccess(): $it")
                    startShareByAuth(it)
                    shareScreenViewModel.authType.value = AuthType.AUTH_NONE
                }
                AuthType.AUTH_FAIL -> {
                    onAuthFail()
                    shareScreenViewModel.authType.value = AuthType.AUTH_NONE
                }
                else -> {}
            }
        }

        // true starts the loading timer. false switches to Default, and if already connected it
        // returns early, which skips both the overlay dialog and dismissLoading. Otherwise it
        // waits 500 ms, shows the overlay dialog on Main and then stops the timer.
        shareScreenViewModel.loading.observe(viewLifecycleOwner) {
            LogUtil.debug(TAG, "startObserve() isInLogining it: $it")
            if (it) {
                showLoading()
            } else {
                launch(Dispatchers.Default) {
                    if (shareScreenViewModel.connectState.isConnected) {
                        return@launch
                    }
                    delay(500)
                    withContext(Dispatchers.Main) {
                        showOverlaysPermissionDialog()
                    }
                    dismissLoading()
                }
            }
        }

        // postValue delivers the reset to false later, so checkAuthorization2 with AUTH_AUTO runs
        // before the flag reads false again.
        shareScreenViewModel.authResult.observe(viewLifecycleOwner) {
            LogUtil.debug(TAG, "startObserve() isReturnFromLogin it: $it")
            if (it) {
                shareScreenViewModel.authResult.postValue(false)
                shareScreenViewModel.checkAuthorization2(context, AuthType.AUTH_AUTO)
            }
        }

        activity?.let { act ->
            shareScreenViewModel.sharingEnabled.observe(act) {
                LogUtil.debug(TAG, "startObserve() isNeedUpdate: $it")
                if (!it) {
                    // No update available gives the latest-version string with the enhance text
                    // colour.
                    updateVersionPreference?.f(act.getString(R.string.latest_version))
                    updateVersionPreference?.g(act.getColor(R.color.enhance_text_color))
                } else {
                    updateVersionPreference?.f(act.getString(R.string.share_screen_key_version_updateable))
                    // Update available gives the updateable string with the theme container
                    // colour, falling back to 0 when the attribute is not resolved.
                    updateVersionPreference?.g(ThemeColorUtil.getThemeColor(act, R.attr.couiColorContainerTheme, 0))
                }
            }
        }

        shareScreenViewModel.permissionStatus.observe(viewLifecycleOwner) { checkPermStatus ->
            LogUtil.debug(TAG, "startObserve() checkPermStatus: $checkPermStatus")
            // Only SHOW_TO_OPEN acts here. INVALID and the other statuses are ignored.
            if (checkPermStatus == ShareScreenMainViewModel.CheckPermissionStatus.SHOW_TO_OPEN) {
                showPermRationalDialog()
            }
        }

        activity?.let {
            // Reads the current value, not the lambda argument. null and values outside 0..2 leave
            // the menu unchanged. Mode 1, for example, selects the second entry of
            // who_can_send_screen.
            shareScreenViewModel.sharingMode.observe(viewLifecycleOwner) { lastKey ->
                LogUtil.debug(TAG, "startObserve() lastKey: $lastKey")
                val whoCanStartShare = resources.getStringArray(R.array.who_can_send_screen)
                val sharingModeValue = shareScreenViewModel.sharingMode.value
                if (sharingModeValue != null && sharingModeValue in 0..2) {
                    shareScreenViewModel.sharingMode.value?.let { whoMode ->
                        allowWhoInvitePreference?.f(whoCanStartShare[whoMode])
                        allowWhoInvitePreference?.value = whoCanStartShare[whoMode]
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtil.debug(TAG, "onResume")
        // The resume-time permission check runs when the saved mode needs contacts or when
        // isConfigEnabled is true. The check is still limited by needCheckOnce.
        if (shareScreenViewModel.getSharingConfig() == INDEX_SHARE_MODE_PERMISSION || shareScreenViewModel.isConfigEnabled()) {
            resumeAndCheckPermission()
        }
        // Posting the saved mode makes the sharingMode observer re-sync the invite menu after any
        // change made outside this page.
        shareScreenViewModel.sharingMode.postValue(shareScreenViewModel.getSharingConfig())
        hideNotificationPreference?.isChecked = shareScreenViewModel.isConfigured()

        showOverlaysPermissionDialog()
    }

    override fun onStop() {
        super.onStop()
        LogUtil.debug(TAG, "onStop")
        // Re-arms the one-time permission check for the next onResume.
        needCheckOnce = true
    }

    override fun onPause() {
        super.onPause()
        LogUtil.debug(TAG, "onPause")
        // Saves the switch state so the value shown is kept when the page is left.
        hideNotificationPreference?.let { switchPreference ->
            val currentIsConfigured = switchPreference.isChecked
            shareScreenViewModel.setConfigToggle(currentIsConfigured)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.debug(TAG, "onActivityCreated")
        // Returns early when the fragment has been detached, because the steps below read
        // resources and the activity.
        if (!isAdded) return
        updateVersionPreference?.summary = shareScreenViewModel.getVersionTag()

        val key = shareScreenViewModel.getSharingConfig()
        allowWhoInvitePreference?.let {
            // The saved config is used directly as an index into who_can_send_screen.
            it.value = resources.getStringArray(R.array.who_can_send_screen)[key]
            it.f(resources.getStringArray(R.array.who_can_send_screen)[key])
            // Every change is handed to onWhoInviteChanged, which returns true so the menu keeps
            // the new value.
            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                onWhoInviteChanged(it, this, preference, newValue)
            }
        }

        // 平板样式适配
        if (FoldStateUtil.isTablet()) {
            findPreference<Preference>(KEY_TOP_DESCRIPTION)?.setLayoutResource(R.layout.preference_layout_top)
        }
        // Runs last so the update result can drive the version row through the sharingEnabled
        // observer.
        checkUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(TAG, "onDestroy")
        dismissLoading()
        permissionDialog?.let { it.dismissWhenShowing() }
        overlaysPermissionPending = true
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        LogUtil.debug(TAG, "onPreferenceTreeClick, key:" + preference?.key)
        // A tap on the version row when no update exists skips the debouncer, so that tap is not
        // counted as a click.
        val isUpdateWithoutNewVersion = preference?.key == KEY_UPDATE_VERSION && shareScreenViewModel.sharingEnabled.value == false
        // A repeated tap returns false (not handled), and no action runs.
        if (!isUpdateWithoutNewVersion && Debouncer.isRepeatClick()) {
            LogUtil.debug(TAG, "double click not response")
            return false
        }
        when (preference?.key) {
            KEY_ALLOW_WHO_INVITE -> {
                // do nothing
            }
            KEY_HIDE_NOTIFICATION -> {
                // Reads the switch state at tap time and saves it at once, so onPause is not the
                // only place it is written.
                val isChecked = hideNotificationPreference?.isChecked == true
                LogUtil.debug(TAG, "isChecked: $isChecked")
                shareScreenViewModel.setConfigToggle(isChecked)
                if (isChecked) {
                    StatisticsManager.statisticsPanelClickHideBannerOn()
                } else {
                    StatisticsManager.statisticsPanelClickHideBannerOff()
                }
            }
            KEY_WATCH_ANOTHER_SCREEN -> {
                StatisticsManager.trackClickInitiateShareScreenEntry()
                // Authorization starts only when loading is exactly false. A null value, meaning
                // never set, blocks it as well.
                if (shareScreenViewModel.loading.value == false) {
                    shareScreenViewModel.checkAuthorization2(context, AuthType.AUTH_FROM_BTN_REQUEST_ASSISTANCE)
                }
            }
            KEY_SHARE_MY_SCREEN -> {
                StatisticsManager.trackClickInitiateShareScreenEntry()
                if (shareScreenViewModel.loading.value == false) {
                    shareScreenViewModel.checkAuthorization2(context, AuthType.AUTH_FROM_BTN_SHARE_SCREEN)
                }
            }
            KEY_INSTRUCTIONS -> {
                activity?.let { act ->
                    UserGuideActivity.start(act)
                }
            }
            KEY_PRIVACY_POLICY -> {
                activity?.let { act ->
                    IntentUtils.showPrivacyPage(act)
                }
            }
            KEY_HELP_AND_FEEDBACK -> {
                // A failure to start the feedback activity is only logged, and the tap still
                // counts as handled.
                try {
                    activity?.let { act ->
                        val intent = Intent(act, ShareScreenFeedbackActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        act.startActivity(intent)
                    }
                } catch (e: Exception) {
                    LogUtil.error(TAG, "open feedback error: ${e.message}")
                }
            }
            KEY_ABOUT -> {
                activity?.let { act ->
                    AboutActivity.start(act)
                }
            }

            KEY_UPDATE_VERSION -> {
                // The update flow starts only when checkUpdate reported an update.
                if (shareScreenViewModel.sharingEnabled.value == true) {
                    activity?.let { act ->
                        updateChecker.checkUpdate(act)
                    }
                }
            }
            KEY_COLLECT_INFO_LIST -> {
                activity?.let { act ->
                    CollectInfoListActivity.start(act)
                }
            }
            KEY_TOP_AUTH_TIP -> {
                onTopAuthTipClicked()
            }
            else -> return super.onPreferenceTreeClick(preference)
        }
        // Every key handled above reports the tap as consumed. Unknown keys already went to super.
        return true
    }

    /**
     * Maps the chosen value to its index in the menu. A value not in the menu gives -1 and skips
     * the mode change. For example, choosing the third entry gives index 2. It always returns
     * true.
     */
    private fun onWhoInviteChanged(it: COUIMenuPreference, fragment: ShareScreenMainFragment, preference: Preference, newValue: Any): Boolean {
        it.f(newValue.toString())
        if (it.findIndexOfValue(newValue.toString()) >= 0) {
            fragment.onInviteWhoClicked(it.findIndexOfValue(newValue.toString()))
        }
        return true
    }

    /**
     * Ignores a tap on the current mode. Otherwise it posts the new mode first, so the menu
     * follows right away even before anything is saved.
     */
    private fun onInviteWhoClicked(key: Int) {
        LogUtil.debug(TAG, "onInviteWhoClicked, key $key")
        shareScreenViewModel.sharingMode.value?.let {
            if (key == it) {
                LogUtil.debug(TAG, "same key, not response")
                return
            }
        }

        shareScreenViewModel.sharingMode.postValue(key)
        when (key) {
            // Modes 0 and 2 need no permission. They clear any pending rationale status and save
            // at once. Statistics get a 1-based value, so mode 2 reports 3.
            0, 2 -> {
                shareScreenViewModel.permissionStatus.value = CheckPermissionStatus.INVALID
                shareScreenViewModel.setSharingConfig(key)
                StatisticsManager.statisticsReceiveDefiniteShareScreen(key + 1)
            }
            INDEX_SHARE_MODE_PERMISSION -> {
                // Mode 1 is saved only after checkPermission finds or receives the contacts
                // permission.
                checkPermission()
            }
            else -> return
        }
    }

    /**
     * Hides the privacy row when no privacy page action is found. The update callback maps result
     * 1 to true and every other result to false, and ignores its second argument. postValue lets
     * the callback run on any thread.
     */
    fun checkUpdate() {
        activity?.let { act ->
            val action = IntentUtils.getPrivacyPageAction(act)
            if (action.isNullOrEmpty()) {
                LogUtil.error(TAG, "no action exits, remove preference")
                privacyPolicyPreference?.isVisible = false
            }
        }
        activity?.let { act ->
            updateChecker.checkUpdate(act) { result, _ ->
                if (result == 1) {
                    shareScreenViewModel.sharingEnabled.postValue(true)
                } else {
                    shareScreenViewModel.sharingEnabled.postValue(false)
                }
            }
        }
    }

    /**
     * Returns true only when contacts access is already granted, in which case mode 1 and its
     * statistic are saved at once. Otherwise it starts a request and returns false, and it also
     * returns false when there is no activity. The outcome arrives through the callbacks below.
     */
    private fun checkPermission(): Boolean {
        LogUtil.debug(TAG, "checkPermission()")
        activity?.let { act ->
            val isPermissionAllow = act.isPermissionGranted(Manifest.permission.READ_CONTACTS)
            LogUtil.debug(TAG, "isPermissionAllow : $isPermissionAllow")
            val permissionList = arrayListOf<String>()
            if (isPermissionAllow) {
                shareScreenViewModel.setSharingConfig(INDEX_SHARE_MODE_PERMISSION)
                StatisticsManager.statisticsReceiveDefiniteShareScreen(INDEX_SHARE_MODE_PERMISSION + 1)
                return true
            } else {
                permissionList.add(Manifest.permission.READ_CONTACTS)
                PermissionChecker.requestPermission(act as AppCompatActivity, permissionList.toList(), object : PermissionChecker.PermissionCallback {
                    override fun onAllGranted() {
                        LogUtil.debug(TAG, "onPermissionGranted")
                        // A grant saves mode 1 but sends no statistic, unlike the already-granted
                        // path.
                        shareScreenViewModel.setSharingConfig(INDEX_SHARE_MODE_PERMISSION)
                    }

                    override fun onDenied(permissions: List<String>) {
                        LogUtil.debug(TAG, "onPermissionDenied")
                        // While contacts access is still denied, SHOW_TO_OPEN makes the observer
                        // show the rationale dialog. Resetting sharingMode to the saved config
                        // moves the menu back off mode 1.
                        if (PermissionChecker.filterDeniedPermissions(act, permissionList).contains(Manifest.permission.READ_CONTACTS)) {
                            shareScreenViewModel.permissionStatus.value = CheckPermissionStatus.SHOW_TO_OPEN
                            shareScreenViewModel.sharingMode.value = shareScreenViewModel.getSharingConfig()
                        }
                    }

                    override fun onInterrupt(permissions: List<String>) {
                        super.onInterrupt(permissions)
                        LogUtil.debug(TAG, "onPermissionInterrupt")
                        // An interrupted request only moves the menu back to the saved mode.
                        shareScreenViewModel.sharingMode.value = shareScreenViewModel.getSharingConfig()
                    }
                })
            }
        }
        return false
    }

    /**
     * Runs checkPermission at most once between stops. It then clears the config flag that the
     * rationale dialog's settings button sets.
     */
    private fun resumeAndCheckPermission() {
        LogUtil.debug(TAG, "resumeAndCheckPermission() mNeedCheckOnce=$needCheckOnce")
        if (!needCheckOnce) {
            return
        }

        needCheckOnce = false
        LogUtil.debug(TAG, "resumeAndCheckPermission()  ${shareScreenViewModel.sharingMode}")
        checkPermission()
        shareScreenViewModel.setConfigFlag(false)
    }

    private fun dismissLoading() {
        // stopLoadingTimer runs in a launched coroutine, so it may finish after the log line
        // below.
        launch {
            shareScreenViewModel.stopLoadingTimer()
        }
        LogUtil.debug(TAG, "dismissLoading")
    }

    private fun showLoading() {
        // Stops only when an activity exists and is not running. With no activity at all, the
        // timer still starts.
        activity?.let { act ->
            if (!act.isActivityRunning()) {
                return
            }
        }
        LogUtil.debug(TAG, "showLoading")
        shareScreenViewModel.startLoadingTimer()
    }

    private fun startShareByAuth(type: AuthType) {
        // The share-screen button opens APPLY_SCREEN_SEND and the request-assistance button opens
        // WATCH_SCREEN_SEND. Other types do nothing.
        when (type) {
            AuthType.AUTH_FROM_BTN_SHARE_SCREEN -> startInvitationPage(ShareType.APPLY_SCREEN_SEND)
            AuthType.AUTH_FROM_BTN_REQUEST_ASSISTANCE -> startInvitationPage(ShareType.WATCH_SCREEN_SEND)
            else -> {}
        }
    }

    private fun onTopAuthTipClicked() {
        // Without a validated network, only a toast is shown.
        if (!NetWorkMonitor.isNetworkValidated(context, true)) {
            LogUtil.debug(TAG, "No Network Connection")
            ToastUtils.showShortToast(context, R.string.share_screen_toast_no_network)
            return
        }

        // Acts only when loginState is exactly false. During loading it shows a toast instead of
        // starting a second auth. A successful tip auth returns through the authType observer to
        // onTipAuthSuccess.
        if (shareScreenViewModel.loginState.value == false) {
            if (shareScreenViewModel.loading.value == true) {
                ToastUtils.showShortToast(context, R.string.share_screen_toast_loading_progress)
            } else {
                shareScreenViewModel.beginAuth(AuthType.AUTH_FROM_TIP)
            }
        }
    }

    private fun onTipAuthSuccess() {
        LogUtil.info(TAG, "onTipAuthSuccess()")
        ToastUtils.showShortToast(context, R.string.share_screen_cloud_sync_complete)
    }

    /**
     * The positive button opens the contacts permission details and sets the config flag. The
     * negative button clears the status and moves the menu back to the saved mode. Nothing is
     * shown when the activity is not running.
     */
    private fun showPermRationalDialog() {
        LogUtil.debug(TAG, "showPermRationalDialog()")
        activity?.let { act ->
            if (!act.isActivityRunning()) return
            permissionDialog?.let {
                it.dismissWhenShowing()
            }
            permissionDialog = PermissionChecker.createDialog(act as AppCompatActivity, getString(R.string.dialog_tip_title_permission), getString(R.string.dialog_tip_summary_permission, getString(R.string
                .share_screen_product_name)), {
                PermissionChecker.startPermissionDetail(act, mutableListOf(Manifest.permission.READ_CONTACTS))
                shareScreenViewModel.setConfigFlag(true)
            }) {
                shareScreenViewModel.permissionStatus.value = CheckPermissionStatus.INVALID
                shareScreenViewModel.sharingMode.value = shareScreenViewModel.getSharingConfig()
            }
            permissionDialog?.show()
        }
    }

    private fun showOverlaysPermissionDialog() {
        // Shows only when overlays are not allowed, the dialog is pending and the user is logged
        // in. Clearing the pending flag before showing blocks repeat dialogs.
        if (!Settings.canDrawOverlays(context) && overlaysPermissionPending && shareScreenViewModel.loginState.value == true) {
            overlaysPermissionPending = false
            val title = getString(R.string.system_overlays_permission_title)
            val message = getString(R.string.dialog_tip_summary_overlay, getString(R.string.share_screen_product_name))
            showRationalDialog(title, message, {
                context?.let { ctx ->
                    startActivity(ctx.startAppOverlaysSettings())
                }
                // Re-arms the flag so the next onResume asks again if the permission is still
                // missing.
                overlaysPermissionPending = true
            }, {
                // Declining the overlay permission closes the whole activity.
                activity?.finish()
            })
        }
    }

    private fun showRationalDialog(title: String, message: CharSequence, positive: () -> Unit, negative: () -> Unit) {
        LogUtil.debug(TAG, "showRationalDialog()")
        // The old dialog is dismissed even when the activity is not running and no new dialog is
        // created.
        permissionDialog?.let { it.dismissWhenShowing() }
        activity?.let { act ->
            if (act.isActivityRunning()) {
                permissionDialog = PermissionChecker.createDialogWithExit(act as AppCompatActivity, title, message, positive, negative, true)
                permissionDialog?.show()
            }
        }
    }

    companion object {
        private const val TAG = "ShareScreenMainFragment"

        /**
         * Each key must match one in share_screen_main. Otherwise findPreference returns null and
         * the row is ignored.
         */
        private const val KEY_TOP_AUTH_TIP_CATEGORY = "key_top_auth_tip_category"
        private const val KEY_TOP_AUTH_TIP = "key_top_auth_tip"
        private const val KEY_TOP_DESCRIPTION = "key_top_description"
        private const val KEY_UPDATE_VERSION = "key_update_version"
        private const val KEY_HIDE_NOTIFICATION = "key_hide_notification"
        private const val KEY_ALLOW_WHO_INVITE = "key_allow_who_invite"
        private const val KEY_PRIVACY_POLICY = "key_privacy_policy"
        private const val KEY_COLLECT_INFO_LIST = "key_collect_info_list"
        private const val KEY_ABOUT = "key_about"
        private const val KEY_WATCH_ANOTHER_SCREEN = "key_watch_another_screen"
        private const val KEY_SHARE_MY_SCREEN = "key_share_my_screen"
        private const val KEY_INSTRUCTIONS = "key_instructions"
        private const val KEY_HELP_AND_FEEDBACK = "key_help_and_feedback"

        // Invite mode that requires the contacts permission
        private const val INDEX_SHARE_MODE_PERMISSION = 1

        fun createInstance(): ShareScreenMainFragment {
            return ShareScreenMainFragment()
        }
    }
}
