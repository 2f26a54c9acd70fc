/*
 * Hosts the share screen main fragment and decides on creation whether to stay or forward to the
 * activity that matches the view model's connect state. The activity reads a "receiver not
 * responding" flag from saved state or the launch intent. If it stays, it registers a connect
 * callback with StateManager. That callback removes the float window panel on interrupt, role
 * switch, disconnect or error, and finishes the activity on a successful connect. onDestroy
 * unregisters the callback. onStart sets the view model's enabled flag, which later makes the
 * redirect check return early. Link share intents are resolved both in onCreate and in
 * onNewIntent.
 */
package com.coloros.sharescreen.view

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.coloros.sharescreen.R
import com.coloros.sharescreen.base.BaseShareScreenMainActivity
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.IntentUtils
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.statemanager.StateManager
import app.connect.ConnectCallback
import coroutine.UiCoroutineScope
import kotlinx.coroutines.launch
import app.tile.TileIntentUtil

class ShareScreenMainActivity : BaseShareScreenMainActivity(), UiCoroutineScope {
  /**
   * Set by readIntent and cleared by startShareIfNoResponse before it launches START_SHARE, so one
   * true value triggers a single launch.
   */
  private var isReceiverNotResponse = false
  private var fromSource: String = ""
  private val connectStateCallback = object : ConnectCallback {
    override fun onConnectInterrupt() {
      LogUtils.debug(TAG, "onConnectInterrupt")
      FloatWindowManager.removePanel()
    }

    override fun onSwitchRoleSuccess() {
      LogUtils.debug(TAG, "onSwitchRoleSuccess()")
      FloatWindowManager.removePanel()
    }

    override fun onDisconnected() {
      LogUtils.debug(TAG, "onDisconnected()")
      FloatWindowManager.removePanel()
    }

    override fun onConnectSuccessSync() {
      LogUtils.debug(
        TAG,
        "onConnectSuccessSync() ${getViewModel().connectState.shareType}"
      )
      // Finishing goes through the UI coroutine scope rather than being called inline inside the
      // callback.
      launch {
        finish()
      }
    }

    override fun onError() {
      LogUtils.debug(TAG, "onError")
      FloatWindowManager.removePanel()
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    LogUtils.debug(TAG, "onConfigurationChanged")
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // This must run before startShareIfNoResponse so the flag is known. onCreate keeps running the
    // steps below even if the redirect has already called finish().
    readIntent(savedInstanceState)
    redirectToTargetIfNeeded()
    LogUtils.debug(TAG, "onCreate() $this")

    if (BaseApplication.getInstance().hasActionViewActivity()) {
      TileIntentUtil.resolveLinkShareIntent(this, getViewModel().statementRepository)
    }
    startShareIfNoResponse()
  }

  override fun onDestroy() {
    super.onDestroy()
    StateManager.getInstance().removeCallback(connectStateCallback)
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    LogUtils.debug(TAG, "onNewIntent() intent?.action=${intent?.action}")

    // Only link-share actions replace the activity's intent. resolveLinkShareIntent reads that
    // intent, and any other action leaves the current one in place.
    if (TileIntentUtil.isLinkShareIntent(intent?.action)) {
      this.intent = intent
      TileIntentUtil.resolveLinkShareIntent(this, getViewModel().statementRepository)
    }
  }

  override fun onStart() {
    super.onStart()
    getViewModel().enabled.value = true
  }

  // Forwards to the activity matching the current share state unless it is this one.
  private fun redirectToTargetIfNeeded() {
    // Once onStart has set enabled to true, this returns early, skipping both the redirect and the
    // callback registration.
    if (getViewModel().enabled.value == true) {
      return
    }
    val targetIntent =
      TileIntentUtil.getTileLaunchIntent(
        this,
        getViewModel().connectState,
        getViewModel().connectingInfo
      )
    reportStatisticsIfNeeded(intent, targetIntent)
    LogUtils.debug(TAG, "onCreate, targetIntent=${targetIntent?.component?.className}")
    // Forwarding needs a resolved component whose class differs from this one. If the target names
    // ShareScreenMainActivity, the activity stays and registers connectStateCallback instead.
    if ((targetIntent.component != null) &&
      (targetIntent.component?.className != ShareScreenMainActivity::class.java.name)
    ) {
      LogUtils.warn(TAG, "onCreate, finish self.")
      startActivity(targetIntent)
      finish()
      return
    }
    StateManager.getInstance().setCallback(connectStateCallback)
  }

  private fun startShareIfNoResponse() {
    LogUtils.debug(
      TAG, "go to StartShareActivity WhenNoResponse, isReceiverNotResponse: "
        + isReceiverNotResponse
    )
    if (isReceiverNotResponse) {
      isReceiverNotResponse = false
      val intent = Intent(START_SHARE)
      intent.setPackage(packageName)
      val extras = Bundle()
      extras.putBoolean(EXTRA_RECEIVER_NOT_RESPONSE, true)
      extras.putString(KEY_SHARE_TYPE, getViewModel().connectState.shareType.name)
      // The connecting info's title is sent under the phone number extra.
      extras.putString(EXTRA_PHONE_NUMBER, getViewModel().connectingInfo.title)
      intent.putExtras(extras)
      startActivity(intent)
    }
  }

  private fun readIntent(savedInstanceState: Bundle?) {
    // Saved state takes precedence over the launch extras, so a recreated activity reads the flag
    // from its saved bundle. fromSource is always read from the intent.
    val bundle = savedInstanceState ?: intent.extras
    LogUtils.debug(TAG, "readIntent() extras=$bundle")
    isReceiverNotResponse =
      IntentUtils.getBundleBoolean(bundle, EXTRA_RECEIVER_NOT_RESPONSE, false)
    fromSource = IntentUtils.getStringExtraSafe(intent, FROM)
  }

  private fun reportStatisticsIfNeeded(intent: Intent, targetIntent: Intent) {
    // Only counts launches that stay on this page. Among those, it tracks only intents with no
    // action or with the settings preferences action.
    if (targetIntent.component?.className != ShareScreenMainActivity::class.java.name) {
      return
    }
    if ((intent.action == null) ||
      (intent.action == "coloros.intent.action.SHARE_SCREEN_SETTINGS_PREFERENCES")
    ) {
      StatisticsManager.trackEnterShareScreenPageAsViewer()
    }
  }

  override fun createFragment(): ShareScreenMainFragment {
    return ShareScreenMainFragment.createInstance()
  }

  override fun onInitFinished() {
    // Applied after the base class reports that initialization has finished.
    window.navigationBarColor = getColor(R.color.color_share_screen_navigation_bar)
  }

  companion object {
    private const val TAG = "ShareScreenMainActivity"
    private const val START_SHARE = "sharescreen.intent.action.START_SHARE"
    private const val EXTRA_RECEIVER_NOT_RESPONSE = "extra_receiver_not_response"
    private const val KEY_SHARE_TYPE = "share_type"
    private const val EXTRA_PHONE_NUMBER = "extra_phone_number"
    private const val FROM = "FROM"
  }

  override fun getTitle2(): String {
    return resources.getString(R.string.sharing_other_screen)
  }

  /**
   * This activity always reports itself as supported.
   */
  override fun isSupported(): Boolean {
    return true
  }
}
