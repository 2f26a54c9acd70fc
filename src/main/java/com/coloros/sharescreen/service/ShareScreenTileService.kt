/*
 * Backs a Quick Settings tile for screen sharing and keeps its look in step with the injected
 * ShareStateHolder. While the panel is shown, onStartListening sets the label, state and icon and
 * registers stateObserver, and onStopListening removes that observer. onClick reads the share
 * state on a background coroutine and then does one of three things: it opens the main page when
 * idle, it cancels or refuses through ShareController during an unconnected WAITING phase, or it
 * shows the end-share dialog on the main thread. onConfigurationChanged recolours the icon for
 * dark or light mode only while sharing is idle.
 */
package com.coloros.sharescreen.service

import android.app.PendingIntent
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.os.IBinder
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import androidx.appcompat.app.AlertDialog
import com.coloros.sharescreen.R
import app.compat2.BuildVersion
import app.connect.ShareController
import app.tile.TileIntentUtil
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.AudioStateUtil
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.EndShareDialogHelper
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ValueListener
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.floatwindow.panel.PanelContentManager
import com.coloros.sharescreen.view.ShareScreenMainActivity
import com.coloros.sharescreen.view.TileRouterActivity
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import display.DarkModeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import share.ShareLaunchData
import share.ShareStateHolder

class ShareScreenTileService : TileService() {

    /**
     * Read for shareState, isConnected, isSharing and isEnabled, and written back to NONE when
     * sharing is ended from the dialog; it is also where stateObserver is registered.
     */
    private val stateManager: ShareStateHolder by inject()

    private val connectManager: ShareController by inject()

    /**
     * Used only when building the launch intent through TileIntentUtil.
     */
    private val shareConnection: ShareLaunchData by inject()

    /**
     * Set again in every onStartListening; onStopListening measures the panel's visible time from
     * it. The initial value covers a stop that arrives before any start.
     */
    private var listenStartTime: Long = System.currentTimeMillis()

    /**
     * 共享状态监听
     */
    private val stateObserver: ValueListener<ShareState> = object : ValueListener<ShareState> {
        // Only NONE maps to an inactive tile; WAITING and every other state map to active. The
        // icon is not touched here, so it keeps whatever onStartListening chose.
        override fun onChange(value: ShareState) {
            // When no tile is available the change is dropped without an update.
            if (qsTile != null) {
                when (value) {
                    /*当共享状态发生变化时更改磁贴状态*/
                    ShareState.NONE -> {
                        qsTile.state = Tile.STATE_INACTIVE
                        qsTile.updateTile()
                    }

                    else -> {
                        qsTile.state = Tile.STATE_ACTIVE
                        qsTile.updateTile()
                    }
                }
            }
        }
    }

    /**
     * Any exception from the base binding is logged and turned into a null binder instead of being
     * thrown to the caller.
     */
    override fun onBind(intent: Intent?): IBinder? {
        var binder: IBinder? = null
        try {
            LogUtils.info(TAG, "onBind")
            binder = super.onBind(intent)
        } catch (e: Exception) {
            LogUtils.warn(TAG, "onBind, exception " + e.message)
        }
        return binder
    }

    override fun onClick() {
        super.onClick()
        LogUtils.info(TAG, "onClick")
        StatisticsManager.trackEnterShareScreenPageAsProjector()
        // The branch choice runs on the Default dispatcher; only the dialog work below switches to
        // Main.
        CoroutineScope(Dispatchers.Default).launch {
            if (stateManager.shareState == ShareState.NONE) { //初始化状态点击磁贴，打开主页面
                FloatWindowManager.removePanel()
                collapseAndStartToMainActivity()
            } else if (stateManager.shareState == ShareState.WAITING &&
                !stateManager.isConnected
            ) { // 协商阶段点击磁贴
                if (stateManager.isSharing) { //主控侧 等待对端同意共享，取消共享
                    // The hang-up is issued first; then isEnabled decides whether ConfigUtil
                    // handles the app or the main page is opened again.
                    connectManager.canHangUp(HangupReason.CANCEL)
                    if (stateManager.isEnabled) ConfigUtil.handleAppFromControlCenter(this@ShareScreenTileService) else collapseAndStartToMainActivity()
                } else { //被控侧正在等待用户同意共享，拒绝共享
                    // Here ConfigUtil is called before the REFUSE hang-up, the reverse of the
                    // cancel branch.
                    ConfigUtil.handleAppFromControlCenter(this@ShareScreenTileService)
                    connectManager.canHangUp(HangupReason.REFUSE)
                }
            } else { //已连接完成点击磁贴,展示结束共享dialog
                // Reached for any state other than NONE and WAITING, and also for WAITING once
                // connected.
                ConfigUtil.handleAppFromControlCenter(this@ShareScreenTileService)
                // Returning early keeps repeated taps from stacking a second end-share dialog.
                if (EndShareDialogHelper.isShowing()) {
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    // The panel is dismissed only while the app is in the background; in the
                    // foreground it stays.
                    if (BaseApplication.getInstance().isInBackground()) {
                        PanelContentManager.dismissPanel()
                    }
                    var alertDialog: AlertDialog? = null
                    // The first callback does nothing. The second callback chooses the hang-up
                    // reason from isConnected, hangs up, and resets shareState to NONE.
                    alertDialog = EndShareDialogHelper.showEndShareDialog(
                        this@ShareScreenTileService,
                        {
                        },
                        {
                            val reason = if (stateManager.isConnected) {
                                HangupReason.END_SHARING_NOT_CONNECTED
                            } else {
                                HangupReason.END_SHARING
                            }
                            connectManager.canHangUp(reason)
                            stateManager.shareState = ShareState.NONE
                        }
                    )

                    // The dialog returned by the helper is handed to FloatWindowManager.
                    FloatWindowManager.setPanelAlertDialog(alertDialog)
                }
            }
        }
    }

    /**
     * An active tile keeps the black icon set in onStartListening; only an idle tile follows the
     * theme, black in dark mode and white in light mode.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (qsTile == null) {
            return
        }

        if (stateManager.shareState == ShareState.NONE) {
            if (DarkModeUtils.isDarkMode(this)) {
                qsTile.icon = Icon.createWithResource(
                    BaseApplication.getInstance(),
                    R.drawable.ic_share_screen_control_center_button_black
                )
            } else {
                qsTile.icon = Icon.createWithResource(
                    BaseApplication.getInstance(),
                    R.drawable.ic_share_screen_control_center_button_white
                )
            }
            qsTile.updateTile()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.info(TAG, "onDestroy")
    }

    override fun onStartListening() {
        super.onStartListening()
        LogUtils.info(TAG, "onStartListening")
        //每次显示下拉面板的时候调用
        listenStartTime = System.currentTimeMillis()
        // This is paired with the removal in onStopListening, so stateObserver only receives
        // changes while the panel is open.
        stateManager.addShareStateListener(stateObserver)
        if (qsTile != null) {
            //打开下拉面板时也更新磁贴label
            qsTile.label = getString(R.string.share_screen_control_center_title)
            // Any non-NONE state gives an active tile with the black icon, whatever the theme.
            if (stateManager.shareState != ShareState.NONE) {
                qsTile.state = Tile.STATE_ACTIVE
                qsTile.icon = Icon.createWithResource(
                    BaseApplication.getInstance(),
                    R.drawable.ic_share_screen_control_center_button_black
                )
            } else {
                qsTile.state = Tile.STATE_INACTIVE
                if (DarkModeUtils.isDarkMode(this)) {
                    qsTile.icon = Icon.createWithResource(
                        BaseApplication.getInstance(),
                        R.drawable.ic_share_screen_control_center_button_black
                    )
                } else {
                    qsTile.icon = Icon.createWithResource(
                        BaseApplication.getInstance(),
                        R.drawable.ic_share_screen_control_center_button_white
                    )
                }
            }
            // One update pushes the label, state and icon together.
            qsTile.updateTile()
        }
    }

    override fun onStopListening() {
        super.onStopListening()
        LogUtils.info(TAG, "onStopListening")

        //每次隐藏下拉面板的时候调用
        stateManager.removeShareStateListener(stateObserver)
        val currentTime = System.currentTimeMillis()
        // For example, a start at 1000 ms and a stop at 1100 ms gives 100 < 150, so the method
        // returns. A stop at 1200 ms gives 200, and the state check continues.
        if (currentTime - listenStartTime < 150L) {
            LogUtils.info(TAG, "listen time toot short, return")
            return
        }
        if (qsTile != null) {
            if (qsTile.state != Tile.STATE_INACTIVE) {
                // A non-inactive tile is forced inactive only when ConfigUtil reports an app
                // update and the platform is older than Android 14.
                if (ConfigUtil.isCurrentAppUpdated() && !BuildVersion.isAndroid14OrLater()) {
                    LogUtils.warning(TAG, "app updated, should update to inActive")
                    qsTile.state = Tile.STATE_INACTIVE
                    qsTile.updateTile()
                }
            }
        }
    }

    override fun onTileAdded() {
        super.onTileAdded()
        LogUtils.info(TAG, "onTileAdded")
    }

    override fun onTileRemoved() {
        super.onTileRemoved()
        LogUtils.info(TAG, "onTileRemoved")
    }

    /**
     * Opens the main flow and collapses the panel. When the screen is locked and
     * ShareScreenMainActivity is already running, it starts TileRouterActivity instead. In every
     * other case it uses the intent from TileIntentUtil. Both launches go through an immutable
     * PendingIntent with request code 0.
     */
    private fun collapseAndStartToMainActivity() {
        try {
            val isScreenLocked = AudioStateUtil.isScreenLocked(BaseApplication.getInstance())
            if (isScreenLocked) {
                // 锁屏状态下检查主页面是否已在运行
                LogUtils.warning(TAG, "collapseAndStartToMainActivity() screen locked")
                val mainActivity =
                    BaseApplication.getInstance().findActivityByName(
                        ShareScreenMainActivity::class.java.name
                    )
                // A missing activity counts as not running.
                val mainActivityFound = mainActivity?.isActivityRunning() ?: false
                if (mainActivityFound) {
                    LogUtils.warning(
                        TAG,
                        "collapseAndStartToMainActivity() mainActivityFound $mainActivityFound"
                    )
                    // 如果主页面已启动则不需要再启动了
                    val tileRouterActivityIntent =
                        Intent(this, TileRouterActivity::class.java)
                    tileRouterActivityIntent.action = ""
                    // NEW_TASK is added because the intent is started from a service context
                    // rather than from an activity.
                    tileRouterActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivityAndCollapse(
                        PendingIntent.getActivity(
                            BaseApplication.getInstance(),
                            0,
                            tileRouterActivityIntent,
                            PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                    return
                }
            }
            LogUtils.info(TAG, "launch collapseAndStartToMainActivity")

            // The final argument passed here is true; the stateManager and shareConnection
            // instances are handed over as they are.
            val tileRouterIntent2 = TileIntentUtil.getTileLaunchIntent(this, stateManager, shareConnection, true)
            startActivityAndCollapse(
                PendingIntent.getActivity(
                    BaseApplication.getInstance(),
                    0,
                    tileRouterIntent2,
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        } catch (e: Exception) {
            // Any failure in the lock check, lookup or launch is logged and swallowed, so the
            // click ends with no visible result.
            LogUtils.error(TAG, "error: " + e.message)
        }
    }

    /**
     * TAG tags every log line written by this service.
     */
    companion object {
        /**
         * TAG
         */
        const val TAG = "ShareScreenTileService"
    }
}
