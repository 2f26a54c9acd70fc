/*
 * Gates a share-screen main fragment on statement agreement, login and authorization, and starts
 * the share invitation page. onActivityCreated stops early when the statement is not agreed;
 * otherwise it calls checkLoginOrAuth. That method runs the authorization step through
 * runOrShowLoginDialog, which either runs it right away or shows a login dialog. The dialog
 * reference and isLoginDialogNeedShow are shared by onResume, onDestroy and the save/restore
 * callbacks. Together these decide whether a dialog may appear, survives recreation, or is closed
 * once login has happened elsewhere.
 */
package com.coloros.sharescreen.base

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.coloros.sharescreen.AuthType
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.BaseCOUIPreferenceFragment
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.connecting.initiator.view.StartShareActivity
import com.coloros.sharescreen.viewmodel.ShareScreenMainViewModel
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareType

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

import app.tile.TileIntentUtil

abstract class BaseShareScreenMainFragment : BaseCOUIPreferenceFragment() {

    val viewModel: ShareScreenMainViewModel by viewModel()
    /**
     * Returns the same instance as viewModel.
     */
    val shareScreenViewModel get() = viewModel

    /**
     * Subclasses may override this; the login dialog's dismiss listener calls it after sending the
     * local finish broadcast.
     */
    open val dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Holds at most one login dialog; runOrShowLoginDialog checks it so a second dialog is not
     * stacked on a visible one.
     */
    private var loginDialog: AlertDialog? = null
    /// Decides whether the login dialog may be shown
    private var isLoginDialogNeedShow = true

    override fun initData() {
        LogUtil.debug(TAG, "initData() viewModel=${viewModel}")

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        LogUtil.debug(TAG, "onActivityCreated() $this")
        super.onActivityCreated(savedInstanceState)
        // 1. check tos and privat statement
        if (!viewModel.statementRepository.isAgreed()) {

            // Returns before any login or auth check, so observers of loginState see false and no
            // dialog is shown.
            viewModel.loginState.value = false
            return
        }

        // 2. check login or auth
        //    bypass check if intent action is a link share intent or already connected.
        var needGoAuth = !TileIntentUtil.isLinkShareIntent(activity?.intent?.action)
                && !viewModel.connectState.isConnected
        // For a link-share intent or an existing connection, needGoAuth is false. The login status
        // is still checked, but no dialog or authorization request follows.
        checkLoginOrAuth(needGoAuth)
    }

    override fun onDestroy() {
        LogUtil.debug(TAG, "onDestroy() $this")
        super.onDestroy()
        loginDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.debug(TAG, "onResume() $this, ${loginDialog?.isShowing}")
        launch {
            // Runs on every resume, before the dialog check.
            viewModel.restoreDataParser.reset()
            // Returns when no dialog exists or none is visible; only a visible dialog can be
            // closed.
            if (loginDialog == null || !loginDialog!!.isShowing) {
                return@launch
            }

            if (viewModel.checkLoginState()) {
                LogUtil.verbose(TAG, "onResume() dismiss go to login dialog")
                // Clearing the listener first means this dismissal sends no finish broadcast and
                // does not call dismissListener, since the user is now logged in.
                loginDialog?.setOnDismissListener(null)
                loginDialog?.dismiss()
                loginDialog = null
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keeps the login dialog state across recreation
        val isLoginDialogShowing = (loginDialog?.isShowing ?: false) ||
                !viewModel.statementRepository.isAgreed()
        LogUtil.debug(TAG, "onSaveInstanceState() loginDialogShow=$isLoginDialogShowing")
        outState.run {
            // Stores true if the dialog is visible or the statement is not agreed.
            // onViewStateRestored reads this value back into isLoginDialogNeedShow.
            this.putBoolean("extra_login_dialog_no_need_show", isLoginDialogShowing)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.apply {
            // Falls back to true when the key is absent, so a fresh bundle still allows the
            // dialog.
            isLoginDialogNeedShow = getBoolean("extra_login_dialog_no_need_show", true)
        }
        LogUtil.debug(TAG, "onViewStateRestored() isLoginDialogNeedShow=${isLoginDialogNeedShow}")
    }

    fun checkLoginOrAuth(goNextAuth: Boolean = true) {
        LogUtil.debug(TAG, "checkLoginOrAuth() goNextAuth=$goNextAuth")
        launch {
            // Suspends until the login/auth status is known; the result is used only inside the
            // block given to runOrShowLoginDialog.
            var authed = viewModel.checkLoginAuthStatus2()
            if (goNextAuth) {
                runOrShowLoginDialog {
                    // skip the authorization request only when authed and an authorization is pending
                    if (!authed || !viewModel.authPending) {
                        viewModel.checkAuthorization2(context, AuthType.AUTH_AUTO)
                    }
                }
            }
        }
    }

    /**
     * Lets callers allow or suppress the login dialog before runOrShowLoginDialog is next called.
     */
    fun updateLoginDialogNeedShow(needShow: Boolean) {
        isLoginDialogNeedShow = needShow
    }

    fun onAuthFail() {
        LogUtil.verbose(TAG, "onAuthFail")
        ToastUtils.showShortToast(getContext(), R.string.sharescreen_userinfo_is_expired)
        // postValue allows this to be called off the main thread; the value is delivered to
        // observers later on the main thread.
        viewModel.authFinished.postValue(true)
    }

    fun runOrShowLoginDialog(runBlock: () -> Unit) {
        // When logged in, the block runs at once. Otherwise it runs only when the dialog's
        // positive button is tapped, and not at all if the dialog is suppressed or already
        // showing.
        if (viewModel.loggedIn) {
            runBlock.invoke()
        } else {
            LogUtil.debug(TAG, "isLoginDialogNeedShow = ${isLoginDialogNeedShow}")
            // Check the login dialog is showing state to avoid that are shown many dialog to impact the user at the same time.
            if (isLoginDialogNeedShow && (loginDialog == null || !loginDialog!!.isShowing)) {
                // No dialog is built while the fragment has no activity.
                activity?.let {
                    loginDialog = COUIAlertDialogBuilder(it, R.style.COUIAlertDialog_Bottom)
                            .apply {
                                setTitle(R.string.sharescreen_login_dialog_title_message)
                                setMessage(R.string.sharescreen_login_dialog_content_message)
                                setPositiveButton(
                                        R.string.sharescreen_login_dialog_button_title
                                ) { _: DialogInterface?, _: Int ->
                                    runBlock.invoke()
                                }
                                // Fires on every dismissal, including after the positive button.
                                // Inside this lambda, it is the dismissed DialogInterface, not the
                                // activity.
                                setOnDismissListener {
                                    LogUtil.debug(TAG, "Dialog dismiss listener")
                                    val intent = Intent("action.intent.sharescreen.inner.SHARESCREEN_IMMERSIVE_MAIN_ACTIVITY_FINISH")
                                    LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent)
                                    dismissListener?.onDismiss(it)
                                }
                            }.show()
                }
            }
        }
    }

    fun startInvitationPage(shareType: ShareType, isImmersive: Boolean = false) {
        // While a share is already in progress, the user gets a toast and nothing is started.
        if (RequestRecordInfo.sharing) {
            activity?.let {
                ToastUtils.showShortToast(it, R.string.sharescreen_responder_in_sharing)
            }
            return
        }
        val instance = BaseApplication.getInstance()
        // Skips starting when StartShareActivity is already registered and running.
        val startPage = instance.findActivityByName(StartShareActivity::class.java.name)
        if (startPage != null && startPage.isActivityRunning()) {
            LogUtil.warn(TAG, "startInvitationPage() startShareActivity is running")
            return
        }

        LogUtil.debug(TAG, "startInvitationPage() isImmersive=$isImmersive")
        val intent = Intent(
                if (isImmersive) {
                    "sharescreen.intent.action.IMMERSIVE_START_SHARE"
                } else {
                    "sharescreen.intent.action.START_SHARE"
                }
        )
        // Setting the package limits resolution of the action to this app.
        intent.`package` = BaseApplication.getInstance().packageName
        val bundle = Bundle()
        bundle.putString("share_type", shareType.name)
        bundle.putBoolean("extra_for_immersive", isImmersive);
        intent.putExtras(bundle)
        // Immersive mode starts in a fresh task and clears the old one. Otherwise an existing
        // instance is brought to the top and reused instead of creating a new one.
        var flag =  if (isImmersive) {
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    } else {
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }

        intent.flags = flag
        startActivity(intent)
    }

    companion object {
        private const val TAG = "BaseShareScreenMainFragment"
    }
}
