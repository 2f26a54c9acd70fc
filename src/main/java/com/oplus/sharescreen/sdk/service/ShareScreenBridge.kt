/*
 * Connects the app to a screen-sharing bridge service through a bound Binder interface, and
 * forwards status queries, listener registration and upload requests to it. One lazily created
 * instance starts binding in the background when it is constructed. initBridgeService binds and
 * then blocks for up to two seconds on a latch that onServiceConnected releases; it returns at
 * once if serviceBound is already true. Each public call first checks that the service action is
 * exported, reporting NOT_SUPPORT (or only logging) if not, and otherwise binds if needed and runs
 * its work on the main, IO or default dispatcher.
 */
package com.oplus.sharescreen.sdk.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.annotation.VisibleForTesting
import app.shareutil.PackageUtils
import app.shareutil.ShareLog
import com.oplus.sharescreen.sdk.ShareScreenAgent
import com.oplus.sharescreen.sdk.StatusCallback
import com.oplus.sharescreen.sdk.aidl.IBridgeService
import com.oplus.sharescreen.sdk.aidl.IRequestCallback
import com.oplus.sharescreen.sdk.aidl.ISharingChangeListener
import com.oplus.sharescreen.sdk.bean.ResultCode
import com.oplus.sharescreen.sdk.bean.UploadInfo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 和投屏服务进行通信的类
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
class ShareScreenBridge {

    companion object {
        private const val TAG = "ShareScreenBridge"

        /**
         * SYNCHRONIZED lazy means the first access from any thread builds exactly one bridge, and
         * building it starts a background bind through init.
         */
        val instance: ShareScreenBridge by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ShareScreenBridge()
        }
    }

    /**
     * Set only in onServiceConnected and cleared on disconnect or binder death; initBridgeService
     * checks it to skip rebinding.
     */
    private var serviceBound = false
    /**
     * A new latch with a count of one is created before each bind attempt, so a single
     * onServiceConnected call releases the waiting initBridgeService.
     */
    private var connectLatch: CountDownLatch? = null

    /**
     * Null until the service connects and again after disconnection; every call site reads it
     * null-safely with a fallback value, so work that runs before the connection completes gets
     * the fallback.
     */
    private var bridgeService: IBridgeService? = null

    /**
     * 服务连接回调
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            ShareLog.debug(TAG, "bridge service connected! service:$service")
            serviceBound = true
            bridgeService = IBridgeService.Stub.asInterface(service)
            // 与服务端连接断开监听
            try {
                // The death recipient clears the cached state when the remote process dies; a
                // failure to register it is ignored, and the latch is still released.
                service?.linkToDeath(deathRecipient, 0)
            } catch (e: Exception) {
            }
            // Releases initBridgeService from its wait; if this never runs, the waiter resumes
            // after the two-second timeout with bridgeService still null.
            connectLatch?.countDown()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            ShareLog.info(TAG, "bridge service disconnected!")
            serviceBound = false
            bridgeService = null
        }

    }

    private val deathRecipient: IBinder.DeathRecipient = IBinder.DeathRecipient {
        ShareLog.warning(TAG, "binderDied")
        serviceBound = false
        bridgeService = null
    }

    init {
        checkInitService()
    }

    @VisibleForTesting
    fun checkInitService(block: (suspend  CoroutineScope.() -> Unit)? = null) {
        // Launches on a new scope on the default dispatcher so that the blocking latch wait never
        // holds the caller's thread; block runs only after the bind has finished or timed out.
        CoroutineScope(Dispatchers.Default).launch {
            initBridgeService()
            block?.invoke(this)
        }
    }


    /**
     * Suspends the caller on the default dispatcher and returns func's result, or returns
     * NOT_SUPPORT without binding when the action is not exported.
     */
    private suspend fun checkInitSync(func: () -> Int): Int {
        return withContext(Dispatchers.Default) {
            if (isBridgeServiceAvailable()) {
                initBridgeService()
                func()
            } else {
                ResultCode.NOT_SUPPORT.code
            }
        }
    }

    /**
     * func runs later on the main thread after the bind attempt, while fallback runs immediately
     * on the calling thread.
     */
    private fun checkInit(func: () -> Unit, fallback: () -> Unit) {
        if (isBridgeServiceAvailable()) {
            checkInitService {
                withContext(Dispatchers.Main) {
                    func.invoke()
                }
            }
        } else {
            fallback.invoke()
        }
    }

    //IO线程切换
    private fun checkInitIO(func: () -> Unit, fallback: () -> Unit) {
        // Same as checkInit except that func runs on the IO dispatcher.
        if (isBridgeServiceAvailable()) {
            checkInitService {
                withContext(Dispatchers.IO) {
                    func.invoke()
                }
            }
        } else {
            fallback.invoke()
        }
    }


    /**
     * 初始化
     */
    @Synchronized
    @VisibleForTesting
    fun initBridgeService() {
        ShareLog.debug(TAG, "initBridgeService()")

        if (serviceBound) {
            ShareLog.info(TAG, "initBridgeService() serviceBound true, return.")
            return
        }

        connectLatch = CountDownLatch(1)

        try {
            val intent = Intent("sharescreen.intent.action.BRIDGE_SERVICE")
            intent.setPackage("com.coloros.sharescreen")
            // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later
            // on the main thread, which is why the latch below is used.
            ShareScreenAgent.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            ShareLog.error(TAG, "initBridgeService() e=$e")
        }

        try {
            ShareLog.verbose(TAG, "initBridgeService() await")
            // Waits at most 2000 ms and treats a timeout as normal, so callers go on and fall back
            // on a null bridgeService; @Synchronized makes concurrent callers queue behind this
            // wait.
            connectLatch?.await(2000L, TimeUnit.MILLISECONDS)
            ShareLog.verbose(TAG, "initBridgeService() await end")
        } catch (ignore: InterruptedException) {
            ShareLog.error(TAG, "initBridgeService() InterruptedException")
        }
    }

    /**
     * 检查投屏桥接服务是否可用
     */
    @VisibleForTesting
    fun isBridgeServiceAvailable(): Boolean {
        // Checked before every operation, so a device without this exported service never attempts
        // a bind.
        return PackageUtils.isServiceActionExported(
            ShareScreenAgent.context,
            "sharescreen.intent.action.BRIDGE_SERVICE",
            "com.coloros.sharescreen"
        )
    }

    /**
     * 数据统计接口。上传合规的数据，透传给投屏apk
     *
     * @param bundle 上传信息
     */
    fun uploadInstructionState(bundle: Bundle, callback: IRequestCallback?) {
        checkInit({ doUploadInstructionState(bundle, callback) }, { callback?.onFailed(ResultCode.NOT_SUPPORT.code) })
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    fun doUploadInstructionState(bundle: Bundle, callback: IRequestCallback?) {
        // No connection counts as privacy not granted, so the upload is refused with
        // PRIVACY_DISAGREE.
        val state = bridgeService?.privacyState ?: ResultCode.PRIVACY_DISAGREE.code
        // 隐私授权失败回调
        if (ResultCode.PRIVACY_DISAGREE.code == state) {
            ShareLog.error(TAG, "uploadInstructionState() privacyState disagree")
            callback?.onFailed(ResultCode.PRIVACY_DISAGREE.code)
            return
        }
        // The parsed info must pass checkValid, and only then is the whole bundle, not this
        // object, forwarded.
        val sdkBean: UploadInfo = PackageUtils.getParcelableOrNew(bundle, "extra_sdk_upload_info", UploadInfo::class.java)
        ShareLog.debug(TAG, "uploadInstructionState() $sdkBean")
        // 校验上传信息之是否合规
        if (!sdkBean.checkValid()) {
            ShareLog.error(TAG, "uploadInstructionState() params checkValid false")
            callback?.onFailed(ResultCode.ERROR_PARAM.code)
            return
        }
        bridgeService?.uploadInstructionState(bundle, callback)
    }

    /**
     * 获取隐私声明状态
     * @return ResultCode 授权状态
     */
    suspend fun getPrivacyState(): Int {
        return checkInitSync {
            // Example: connected gives the remote state, not connected gives PRIVACY_DISAGREE, and
            // not exported gives NOT_SUPPORT from checkInitSync.
            bridgeService?.privacyState ?: ResultCode.PRIVACY_DISAGREE.code
        }
    }

    /**
     * 获取投屏状态
     * @return ResultCode 投屏状态
     */
    suspend fun getSharingStatus(): Int {
        return checkInitSync {
            bridgeService?.sharingStatus ?: ResultCode.NOT_SHARING.code
        }
    }

    fun getSharingStatusAsync(callback: StatusCallback?) {
        //为了保证callback.onStatus回调在非UI线程中执行
        checkInitIO({
            // Runs on IO so that onStatus is delivered off the main thread; no connection reports
            // NOT_SHARING, while an unexported service reports NOT_SUPPORT.
            callback?.onStatus(bridgeService?.sharingStatus ?: ResultCode.NOT_SHARING.code)
        }, {
            callback?.onStatus(ResultCode.NOT_SUPPORT.code)
        })
    }

    /**
     * 注册监听投屏消息
     */
    fun registerSharingChangeListener(listener: ISharingChangeListener) {
        // Registration happens on the main thread after binding, so this returns before the
        // listener is attached.
        checkInit({ bridgeService?.registerSharingChangeListener(listener) }, { ShareLog.warning(TAG, "registerSharingChangeListener() not support") })
    }

    fun unregisterSharingChangeListener(listener: ISharingChangeListener) {
        checkInit({ bridgeService?.unregisterSharingChangeListener(listener) }, { ShareLog.warning(TAG, "unregisterSharingChangeListener() not support") })
    }

    /**
     * 切换到隐私声明页面
     * @return ResultCode 执行结果
     */
    suspend fun switchToPrivacy(params: Bundle): Int {
        return checkInitSync {
            // Starts as ERROR_PARAM and becomes APP_SWITCH only when a connection exists, so
            // ERROR_PARAM here means no service was connected.
            var resultCode = ResultCode.ERROR_PARAM.code
            bridgeService?.let {
                it.switchToPrivacy(params)
                resultCode = ResultCode.APP_SWITCH.code
            }
            resultCode
        }
    }

    /**
     * 电话投屏适配
     * @return ResultCode 执行结果
     */
    suspend fun switchToInCalling(params: Bundle): Int {
        return checkInitSync {
            // Maps results the same way as switchToPrivacy, for the in-call switch.
            var resultCode = ResultCode.ERROR_PARAM.code
            bridgeService?.let {
                it.switchToInCalling(params)
                resultCode = ResultCode.APP_SWITCH.code
            }
            resultCode
        }
    }

}
