/*
 * Mirrors the share state onto this app's quick settings tile through OplusTileManager.
 * startListen subscribes shareStateListener to ShareStateHolder and hands the tile manager
 * deathToken for tileComponent. Each later state change goes through updateTile, which reads the
 * tile, sets it inactive for NONE and active otherwise, and writes it back. stopListen undoes both
 * steps and forces the tile inactive. Every entry point first checks the cached support probe and
 * that OplusTileManager.getInstance() is non-null, and does nothing otherwise.
 */
package com.coloros.sharescreen.statemanager.tile

import android.content.ComponentName
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.service.quicksettings.Tile
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ValueListener
import com.oplus.quicksettings.OplusTileManager
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import java.lang.reflect.Method
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import share.ShareStateHolder

class ShareScreenTileExt : KoinComponent {

    companion object {
        private const val TAG: String = "ShareScreenTileExt"
    }

    private val stateStore: ShareStateHolder by inject()

    /**
     * Null until the first probe; afterwards it holds the result, including false, so the
     * reflection lookup runs only once per instance.
     */
    private var supportOplusTileManager: Boolean? = null

    /**
     * The same Binder object is passed on every startListen, and null takes its place in
     * stopListen.
     */
    private val deathToken: IBinder = Binder()

    /**
     * Names the tile service in this app's own package; every tile manager call is keyed by it.
     */
    private val tileComponent: ComponentName = ComponentName(
        BaseApplication.instance.packageName,
        "com.coloros.sharescreen.service.ShareScreenTileService"
    )

    //监听共享态的变化
    private val shareStateListener = object : ValueListener<ShareState> {
        override fun onChange(value: ShareState) {
            LogUtils.debug(TAG, "onChange() value=$value")
            updateTile(value)
        }
    }

    private fun isSupportOplusTileManager(): Boolean {
        if (supportOplusTileManager == null) {
            try {
                val clazz = Class.forName("com.oplus.quicksettings.OplusTileManager")
                // Only the presence of setDeathRecipientToken(IBinder, ComponentName) is tested; a
                // missing class or method throws and marks the manager unsupported.
                val method: Method = clazz.getDeclaredMethod(
                    "setDeathRecipientToken",
                    IBinder::class.java,
                    ComponentName::class.java
                )
                LogUtils.verbose(
                    TAG, "isSupportOplusTileManager() "
                            + (Build.VERSION.SDK_INT).toString()
                            + ", " + method
                            + ", " + OplusTileManager.getInstance().toString()
                )
                supportOplusTileManager = true
            } catch (e: Exception) {
                LogUtils.error(TAG, "isSupportOplusTileManager() Exception = $e")
                supportOplusTileManager = false
            }
        }
        LogUtils.debug(TAG, "isSupportOplusTileManager() $supportOplusTileManager")
        return supportOplusTileManager == true
    }

    fun startListen() {
        if (isSupportOplusTileManager() && OplusTileManager.getInstance() != null) {
            LogUtils.debug(TAG, "startListen()")
            stateStore.addShareStateListener(shareStateListener)
            OplusTileManager.getInstance()?.setDeathRecipientToken(deathToken, tileComponent)
        }
    }

    fun stopListen() {
        if (isSupportOplusTileManager() && OplusTileManager.getInstance() != null) {
            LogUtils.debug(TAG, "stopListen()")
            stateStore.removeShareStateListener(shareStateListener)
            OplusTileManager.getInstance()?.setDeathRecipientToken(null, tileComponent)
            // No further changes arrive once unsubscribed, so the tile is pushed to inactive
            // directly.
            updateTile(ShareState.NONE)
        }
    }

    private fun updateTile(value: ShareState) {
        if (isSupportOplusTileManager() && OplusTileManager.getInstance() != null) {
            val oplusTile: Tile? = OplusTileManager.getInstance()?.getOplusTile(tileComponent)
            LogUtils.debug(TAG, "updateTile() value=$value, oplusTile=$oplusTile")
            // If the manager returns no tile for tileComponent, nothing is set or sent.
            oplusTile?.let {
                // Any state other than NONE shows as STATE_ACTIVE.
                when (value) {
                    ShareState.NONE ->
                        oplusTile.setState(Tile.STATE_INACTIVE)
                    else ->
                        oplusTile.setState(Tile.STATE_ACTIVE)
                }
                OplusTileManager.getInstance()?.updateOplusTile(oplusTile, tileComponent)
            }
        }
    }
}
