/*
 * Asks the system freeze manager to keep this process running in the background, always under the
 * same fixed reason string, and remembers the last value requested. setKeepAlive lazily creates
 * one Connection, whose callbacks only log the manager's result. It then makes the call inside
 * runCatching, so any failure is logged instead of thrown.
 */
package com.coloros.sharescreen.common.utils

import android.content.Context
import androidx.annotation.Keep
import com.oplus.app.IOplusProtectConnection
import com.oplus.app.OplusHansFreezeManager
import kotlin.jvm.JvmStatic

object OplusFreezeUtil {
    private const val TAG = "OplusFreezeUtil"
    private const val REASON = "share_screen_bg_running"
    private var connection: IOplusProtectConnection? = null
    /**
     * Set before the call is attempted, so getKeepAlive reports the last request even when the
     * call failed.
     */
    private var keepAlive: Boolean? = false

    @Keep
    class Connection : IOplusProtectConnection.Stub() {
        override fun onError(reason: Int) {
            LogUtil.error(TAG, "onError:$reason")
        }

        override fun onSuccess() {
            LogUtil.debug(TAG, "onSuccess")
        }

        override fun onTimeout() {
            LogUtil.info(TAG, "onTimeout")
        }
    }

    @JvmStatic
    fun initConnection() {
        if (connection == null) {
            connection = Connection()
        }
    }

    /**
     * 通知冻结模块是否保持后台运行
     */
    @JvmStatic
    fun setKeepAlive(context: Context, alive: Boolean) {
        LogUtil.info(TAG, "setKeepAlive() alive=$alive")
        keepAlive = alive
        kotlin.runCatching {
            initConnection()
            OplusHansFreezeManager.getInstance()
                .keepBackgroundRunning(context, REASON, alive, connection)
        }.onFailure {
            LogUtil.error(TAG, "setKeepAlive error: ${it.message}")
        }
    }

    /**
     * 最近一次设置的保活状态
     */
    @JvmStatic
    fun getKeepAlive(): Boolean? {
        return keepAlive
    }
}
