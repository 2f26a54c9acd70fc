/*
 * Hosts the immersive share-screen fragment, with no transition animation on entering or leaving.
 * onCreate registers a local receiver that finishes this page when the inner finish action
 * arrives. If a share is already running, it shows a toast and finishes. Otherwise it finishes any
 * running instance of the listed main and start-share activities. A new intent makes the hosted
 * fragment re-check login or authorisation, but only once the statement has been agreed. onDestroy
 * unregisters the receiver.
 */
package com.coloros.sharescreen.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBinding
import com.coloros.sharescreen.base.BaseShareScreenMainActivity
import com.coloros.sharescreen.common.base.BaseActivity
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.connecting.initiator.view.ImmersiveStartShareActivity
import com.coloros.sharescreen.connecting.initiator.view.StartShareActivity
import com.heytap.msp.sdk.account.R
import com.oplus.sharescreen.data.request.RequestRecordInfo

class ShareScreenImmersiveMainActivity : BaseShareScreenMainActivity() {
    companion object {
        private const val TAG = "ShareScreenImmersiveMainActivity"
    }

    /**
     * The classes that finishRunningActivities looks up by name in the application's activity
     * lookup. This class itself is not in the list, so it never finishes itself that way.
     */
    private val activityClasses: Array<Class<out BaseActivity<out ViewBinding>>> = arrayOf(
        ShareScreenMainActivity::class.java,
        StartShareActivity::class.java,
        ImmersiveStartShareActivity::class.java
    )

    override fun getDefaultOrientation(): Int {
        return 3
    }

    private val mReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "action.intent.sharescreen.inner.SHARESCREEN_IMMERSIVE_MAIN_ACTIVITY_FINISH") {
                LogUtils.logDebugMessage(TAG, "Receive action ${intent?.action}")
                // This check keeps a late broadcast from calling finish on a page that is already
                // finishing or destroyed.
                if (!isFinishing && !isDestroyed) {
                    finish()
                }
            }
        }
    }

    private fun registerLocalReceiver() {
        val filter = IntentFilter().apply {
            addAction("action.intent.sharescreen.inner.SHARESCREEN_IMMERSIVE_MAIN_ACTIVITY_FINISH")
        }
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter)
    }

    override fun createFragment(): Fragment {
        return ShareScreenImmersiveMainFragment.newInstance()
    }

    override fun finish() {
        super.finish()
        // Passing 0 and 0 suppresses the exit animation, matching the call made in onCreate.
        overridePendingTransition(0, 0)
    }

    fun finishRunningActivities() {
        for (activityClass in activityClasses) {
            val activity =
                BaseApplication.getInstance().findActivityByName(activityClass.name) ?: continue
            if (activity.isActivityRunning()) activity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.logDebugMessage(TAG, "onCreate $this")
        // Called before super.onCreate so the entering animation is suppressed as well.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        try {
            // Registration happens before the sharing check, so the receiver is also registered on
            // the early-finish path that onDestroy later cleans up.
            registerLocalReceiver()
        } catch (e: Exception) {
            // 异常捕获，避免后续流程执行异常
            LogUtils.logErrorMessage(TAG, "registerLocalObserver() error=$e")
        }
        // While a share is in progress this page leaves at once and does not touch the other
        // activities.
        if (RequestRecordInfo.sharing) {
            //正在共享，提示后退出
            ToastUtils.showShortToast(this, com.coloros.sharescreen.R.string.share_screen_has_shared);
            finish()
            return
        }
        finishRunningActivities()
    }

    override fun shouldForceTransparentBars(): Boolean {
        return true
    }

    override fun onDestroy() {
        LogUtils.logDebugMessage(TAG, "onDestroy")
        super.onDestroy()
        try {
            // An IllegalArgumentException here is logged instead of thrown.
            unregisterLocalReceiver()
        } catch (e: IllegalArgumentException) {
            LogUtils.logErrorMessage(TAG, "BroadcastReceiver was not registered")
        }
    }

    override fun onNewIntent(intent: Intent?) {
        LogUtils.logDebugMessage(TAG, "onNewIntent")
        super.onNewIntent(intent)
        // The cast yields null when the container holds no fragment, which skips the re-check
        // below.
        val fragment =
            supportFragmentManager.findFragmentById(R.id.container) as ShareScreenImmersiveMainFragment?
        if (fragment != null && getViewModel().statementRepository.isAgreed()) {
            // Forces the login dialog flag on before asking the fragment to check login or
            // authorisation again.
            fragment.updateLoginDialogNeedShow(true)
            fragment.checkLoginOrAuth()
        }
    }

    private fun unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    override fun onInitFinished() {
        window.statusBarColor = Color.TRANSPARENT
    }
}
