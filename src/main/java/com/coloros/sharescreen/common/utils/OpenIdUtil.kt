/*
 * Obtains a device identifier from OpenIdProvider, either on demand or by polling in the
 * background. startPolling runs an OpenIdPollTask on a one-thread scheduler every DELAY ms. Each
 * run shares retryCount and the scheduler field with the object, and stops polling on success, on
 * timeout or once the listener is collected. getDuid and getGuid initialize the SDK once through
 * isOpenIdSupported before reading; the poll task only checks isSupported.
 */
package com.coloros.sharescreen.common.utils

import android.content.Context
import com.coloros.sharescreen.common.base.BaseApplication
import openid.OpenIdProvider
import java.lang.ref.WeakReference
import java.security.SecureRandom
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * OpenID/DUID 工具类 — 统一管理设备标识
 *
 * 核心能力：
 * - **异步轮询**：ScheduledExecutor 后台重试，最大 5 次、间隔 200ms
 * - **标识获取**：提供 [getDuid]、[getGuid] 同步接口，返回 SDK 生成的设备标识
 * - **降级兜底**：SDK 不支持时 [getDuid]、[getGuid] 返回空，[reservedDuid] 由用户标识+时间戳+随机数生成
 * - **状态管理**：通过 [initialized] / [retryCount] 跟踪初始化和重试状态
 *
 * 最大重试次数：[MAX_RETRY]，超时后通知 [OpenIdListener.onIdFailed]
 */
object OpenIdUtil {
    private const val TAG = "OpenIDUtil"
    private const val MAX_RETRY = 5
    private const val DELAY = 200
    private var initialized = false
    private var dScheduledFuture: ScheduledExecutorService? = null
    /**
     * Only restartPolling resets this count. After a finished run it stays above MAX_RETRY, so
     * calling startPolling alone reports a timeout on its first tick.
     */
    private var retryCount = 0

    fun startPolling(listener: OpenIdListener) {
        val scheduler = Executors.newScheduledThreadPool(1)
        dScheduledFuture = scheduler
        // The zero initial delay makes the first attempt immediate. Attempts run at about 0, 200,
        // 400, 600 and 800 ms, and the sixth tick, near 1000 ms, reports the timeout.
        scheduler.scheduleAtFixedRate(
                OpenIdPollTask(listener),
                0, DELAY.toLong(), TimeUnit.MILLISECONDS
        )
    }

    private fun stopPolling() {
        dScheduledFuture?.let {
            it.shutdownNow()
            dScheduledFuture = null
        }
    }

    fun restartPolling(listener: OpenIdListener) {
        retryCount = 0
        stopPolling()
        startPolling(listener)
    }

    val reservedDuid: String
        get() {
            try {
                val uid = UserIdUtil.getUserId2() + System.currentTimeMillis() + SecureRandom().nextInt(10000)
                LogUtil.warn(TAG, "getDUID() blank, use reserved one.")
                return uid
            } catch (e: Exception) {
                LogUtil.error(TAG, "getReservedDUID error $e")
            }
            return ""
        }

    interface OpenIdListener {
        fun onIdReceived(id: String)
        fun onIdFailed(message: String)
    }

    private class OpenIdPollTask(gListener: OpenIdListener) : Runnable {
        /**
         * Held weakly so polling does not keep the listener alive; once it is collected, polling
         * stops.
         */
        private val listenerRef: WeakReference<OpenIdListener> = WeakReference(gListener)
        override fun run() {
            try {
                val listener = listenerRef.get()
                if (listener != null) {
                    // Attempts count even while the SDK reports unsupported, so that case ends in
                    // onIdFailed after five tries. An empty id just waits for the next tick.
                    if (++retryCount <= MAX_RETRY) {
                        if (OpenIdProvider.isSupported()) {
                            val id: String = OpenIdProvider.getDuid(BaseApplication.getInstance())
                            if (id.isNotEmpty()) {
                                // The count is pushed past MAX_RETRY and the scheduler is shut
                                // down before the listener is called, so no later tick runs or
                                // reports a timeout.
                                retryCount = MAX_RETRY + 1
                                stopPolling()
                                listener.onIdReceived(id)
                                LogUtil.debug(TAG, "ScheduledExecutor get id success")
                            }
                        } else {
                            LogUtil.warn(TAG, "ScheduledExecutor, not init complete")
                        }
                    } else {
                        stopPolling()
                        LogUtil.error(TAG, "ScheduledExecutor get id time out")
                        listener.onIdFailed("Time out")
                    }
                } else {
                    stopPolling()
                }
            } catch (e: Exception) {
                // Catching everything keeps the fixed-rate schedule alive, because an exception
                // escaping run would cancel all later ticks.
                LogUtil.error(TAG, "ScheduledExecutor error ${e.message}")
            }
        }
    }

    fun getDuid(context: Context): String {
        var duid = ""
        try {
            // Returns "" when the SDK is unsupported or any step throws.
            if (isOpenIdSupported(context)) {
                duid = OpenIdProvider.getDuid(context)
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "getDUID error $e")
        }
        return duid
    }

    fun getGuid(context: Context): String {
        var guid = ""
        try {
            if (isOpenIdSupported(context)) {
                guid = OpenIdProvider.getGuid(context)
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "getGUID error $e")
        }
        return guid
    }

    private fun isOpenIdSupported(context: Context): Boolean {
        // Only the first call initializes the SDK, with its own context; later calls ignore
        // theirs.
        if (!initialized) {
            initOpenId(context)
        }
        LogUtil.debug(TAG, "isSupported: ${OpenIdProvider.isSupported()}")
        return OpenIdProvider.isSupported()
    }

    private fun initOpenId(context: Context) {
        OpenIdProvider.init(context)
        // Set only after init returns, so an init that throws is retried on the next call.
        initialized = true
    }
}
