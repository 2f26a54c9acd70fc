/*
 * Base screen for the share-screen main page. onCreate resets the injected RequestApi, registers a
 * local broadcast receiver and finishes any running privacy page, and onDestroy unregisters that
 * receiver. The view model's statementRepository gates the page: while the statement is not
 * agreed, it is shown and back cannot finish the page. Once the statement is accepted,
 * showMainFragment asks the fragment in R.id.container to check login or auth. A preview-shown
 * broadcast finishes this activity, and the app state is reset when the task root leaves via back,
 * or is destroyed on Android 13 and later.
 */
package com.coloros.sharescreen.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.os.BuildCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.network.RequestApi
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.BaseFragmentActivity
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.connecting.initiator.view.PrivacyPageActivity
import com.coloros.sharescreen.viewmodel.ShareScreenMainActivityViewModel
import com.heytap.msp.sdk.account.R
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BaseShareScreenMainActivity : BaseFragmentActivity() {
    private val viewModel by viewModel<ShareScreenMainActivityViewModel>()
    /**
     * Finishes the activity when either inner action arrives, unless it is already finishing or
     * destroyed, so finish is not requested twice.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "action.intent.sharescreen.inner.PREVIEW_PAGE_SHOWN"
                || intent?.action == "action.intent.sharescreen.inner.SMALL_BALL_CREATED") {
                LogUtil.i(TAG, "Receive action ${intent?.action}")
                if (!isFinishing && !isDestroyed) {
                    finish()
                }
            }
        }
    }

    override fun showMainFragment() {
        super.showMainFragment()
        // Returns quietly when the container holds no fragment yet. A fragment that is there is
        // cast with "as", so it must be a BaseShareScreenMainFragment or a ClassCastException is
        // thrown.
        val mainFragment = supportFragmentManager.findFragmentById(R.id.container) ?: return
        (mainFragment as BaseShareScreenMainFragment).checkLoginOrAuth(false)
    }

    private fun clearPrivacyPageActivity() {
        val baseApplication = BaseApplication.getInstance()
        val privacyPageActivity = baseApplication.findActivityByName(PrivacyPageActivity::class.java.name)
        if (privacyPageActivity != null && privacyPageActivity.isActivityRunning()) {
            LogUtil.v(TAG, "clear privacyPageActivity")
            // A privacy page in another task is removed together with its task; one in this
            // activity's task is only finished, which leaves this task in place.
            if (privacyPageActivity.taskId != taskId) {
                privacyPageActivity.finishAndRemoveTask()
                return
            }
            privacyPageActivity.finish()
        }
    }

    private fun registerReceiver2() {
        // Registered through LocalBroadcastManager, so only broadcasts sent through the same
        // in-process manager reach the receiver.
        val filter = IntentFilter("action.intent.sharescreen.inner.PREVIEW_PAGE_SHOWN")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
    }

    override fun onBackPressed() {
        // Resets the app state only when this is the task's root activity, before super handles
        // back and may finish it.
        if (isTaskRoot) {
            BaseApplication.getInstance().resetAppState()
        }
        super.onBackPressed()
    }

    /** A new user first sees the statement; the page goes on once it is agreed. */
    override fun shouldShowStatement(): Boolean {
        return !getViewModel().statementRepository.isAgreed()
    }

    override fun onStatementAccepted() {
        super.onStatementAccepted()
        showMainFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The app's start: the data layer fetches the headers and device ids (the push register
        // id the login sends) before the page's first login check.
        get<RequestApi>().reset()
        super.onCreate(savedInstanceState)
        registerReceiver2()
        clearPrivacyPageActivity()
        LogUtil.i(TAG, "onCreate")
    }

    override fun onDestroy() {
        if (isTaskRoot) {
            if (BuildCompat.isAtLeastT()) {
                BaseApplication.getInstance().resetAppState()
            }
        }
        super.onDestroy()
        // Paired with registerReceiver2 in onCreate so the receiver does not outlive the activity.
        unregisterReceiver2()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.i(TAG, "onResume")
    }

    override fun canFinishOnBack(): Boolean {
        // Back can finish the page only after the statement is agreed; until then the base class
        // decides what back does.
        return getViewModel().statementRepository.isAgreed()
    }

    private fun unregisterReceiver2() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    companion object {
        private const val TAG = "BaseShareScreenMainActivity"
    }

    /**
     * Exposed to Java callers under the name mainViewModel.
     */
    @JvmName("mainViewModel") fun getViewModel() = viewModel
}
