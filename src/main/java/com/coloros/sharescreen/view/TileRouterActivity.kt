/*
 * Routes a launch from the quick-settings tile, or an in-call router action, to the right screen,
 * then finishes without showing anything itself. onCreate builds the RecentIdsStore and then calls
 * handleIntent. handleIntent reads the shared ShareStateHolder and ShareLaunchData from Koin to
 * pick one of three paths: resume a waiting share, open the tile's default target, or start an
 * in-call request. In-call instructions are deduplicated by ID, so a repeated instruction only
 * returns to the main screen.
 */
package com.coloros.sharescreen.view

import android.content.Intent
import android.os.Bundle
import android.service.quicksettings.TileService
import androidx.appcompat.app.AppCompatActivity
import app.tile.RecentIdsStore
import app.tile.TileIntentUtil
import com.coloros.sharescreen.common.extensions.startActivitySafely
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.IntentUtils
import com.coloros.sharescreen.common.utils.LogUtil
import com.oplus.sharescreen.data.request.RequestIntentFactory
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import org.koin.android.ext.android.inject
import share.ShareLaunchData
import share.ShareStateHolder
import share.ShareSupport

/**
 * 下拉磁贴启动，当前状态判断，需要启动对应的页面
 */
class TileRouterActivity : AppCompatActivity(), ShareSupport, CoroutineScope by MainScope() {
    companion object {
        private const val TAG = "TileRouterActivity"
    }

    /**
     * Assigned in onCreate before handleIntent runs, and only the in-call branch reads it.
     */
    private lateinit var recentIdsManager: RecentIdsStore

    /**
     * Koin resolves this lazily on first access through getState(), and later reads return the
     * same instance.
     */
    private val stateLazy by inject<ShareStateHolder>()

    private val initiatorLazy by inject<ShareLaunchData>()

    fun getState(): ShareStateHolder {
        return stateLazy
    }

    fun getInitiator(): ShareLaunchData {
        return initiatorLazy
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // This must be created before handleIntent(), which reads it in the in-call branch.
        recentIdsManager = RecentIdsStore(this)
        LogUtil.log(TAG, "onCreate() action")
        handleIntent()
    }

    /**
     * 根据 intent 的 action 启动对应的页面，之后结束自身
     */
    private fun handleIntent() {
        // A null intent or a missing action matches neither branch below, so the activity just
        // finishes.
        var action: String = intent?.getAction() ?: ""
        LogUtil.log(TAG, "handleIntent() action=$action")
        if (TileService.ACTION_QS_TILE_PREFERENCES == action) {
            // Only a share that is both WAITING and active is resumed here; any other state gets
            // the tile's default launch intent from the else branch.
            if ((getState().shareState == ShareState.WAITING) && getState().isActive
            ) {
                if (getInitiator().isLaunched) {
                    // If the media projection screen is already on top, it is brought forward
                    // instead of starting a new activity.
                    if (ConfigUtil.isMediaProjectionTop()) {
                        ConfigUtil.backToTopActivity(this)
                    } else {
                        startActivitySafely(TAG,
                            TileIntentUtil.getTileLaunchIntent(this, getState(), getInitiator(), true))
                    }
                } else {
                    // The initiator has not launched its screen, so the waiting screen is started
                    // directly within this package. Extras are added after the bundle, so keys
                    // with the same name take the extras' values.
                    val shareIntent = Intent("sharescreen.intent.action.initiator.WAITING")
                    shareIntent.setPackage(getPackageName())
                    shareIntent.putExtras(getInitiator().bundle)
                    val extras: Bundle? = getInitiator().extras
                    if (extras != null) {
                        shareIntent.putExtras(extras)
                    }
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivitySafely(TAG, shareIntent)
                }
            } else {
                startActivitySafely(TAG,
                    TileIntentUtil.getTileLaunchIntent(this, getState(), getInitiator(), true))
            }
        } else if ("sharescreen.intent.action.ROUTER_IN_CALL" == action) {
            // Without router info nothing is launched, and the activity just finishes.
            val instructionInfo: PushApplyInfo? =
                IntentUtils.getParcelableExtraSafe(getIntent(), "extra_router_info")
            if (instructionInfo != null) {
                if (recentIdsManager.getRecentIds().contains(instructionInfo.instructionId)) {
                    // 该指令已处理过，直接回到主界面
                    val intent = Intent(this, ShareScreenMainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    this.startActivity(intent)
                } else {
                    // The ID is recorded before launching, so a second delivery of the same
                    // instruction takes the branch above instead of opening the call screen again.
                    recentIdsManager.addRecentId(instructionInfo.instructionId)
                    val intentInCall: Intent =
                        RequestIntentFactory.buildInCallingIntent(this, instructionInfo)
                    startActivitySafely(TAG, intentInCall)
                }
            }
        }
        // Runs on every path, so this activity never stays on screen.
        finish()
    }

    override val isSupported2: Boolean
        get() = true
}
