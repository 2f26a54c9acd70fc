/*
 * Restores a backup JSON produced by BackupDataComposer and, when credentials came with it, starts
 * a background login. parseJson flattens the JSON into a map. restoreData writes the preferences
 * and statement flags, stores both credentials in PreferenceKeys and calls afterRestore.
 * afterRestore arms the brRestoreNeedSync flag and, if the statement is already agreed, calls
 * reset to run the login on the IO scope. That flag is the shared state: afterRestore sets it and
 * reset clears it before launching, so each arming leads to at most one launch.
 */
package com.coloros.sharescreen.backup

import app.account.JsonCallback
import app.account.TokenSource
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.NetWorkMonitor
import com.coloros.sharescreen.common.utils.PreferenceKeys
import app.identity.DeviceInfoProvider
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.network.RequestApi
import org.json.JSONObject
import statement.StatementRepository

/**
 *仅做基础项的恢复
 *屏幕共享"接听方"
 *麦克风设置
 *统一通信协议
 */
class RestoreDataParser(
    private val statementRepository: StatementRepository,
    private val accountManager: TokenSource,
    private val deviceConfig: DeviceInfoProvider,
    private val requestRepository: RequestApi,
) : JsonCallback {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later reset() calls can
     * still launch.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)


    override fun parseJson(content: String) {
        restoreData(parseMap(content))
    }

    override fun reset() {
        LogUtils.info(TAG, "checkRestoreDataAndSync()")
        // Does nothing, and leaves the flag set, when no sync is pending or the network is down,
        // so a later reset() can try again.
        if (PreferenceKeys.brRestoreNeedSync
            && NetWorkMonitor.isNetworkAvailable(BaseApplication.getInstance())
        ) {
            LogUtils.debug(TAG, "checkRestoreDataAndSync() in")
            // 设置标记位不再恢复
            PreferenceKeys.brRestoreNeedSync = false
            // 启动协程
            scope.launch {
                // Only a true result skips the login; the device user name is still fetched on
                // that path.
                if (accountManager.checkTokenValid() == true) {
                    LogUtils.verbose(TAG, "checkRestoreDataAndSync() already auth")
                    deviceConfig.fetchUserName()
                    return@launch
                }
                // pre提交登录
                // 拿缓存数据
                accountManager.setAccountId(PreferenceKeys.brTempId)
                accountManager.setAccessToken(PreferenceKeys.brTempMobile)
                // 配置一些东西
                deviceConfig.fetchUserName()
                deviceConfig.fetchDeviceId()
                // 开始登录
                LogUtils.debug(TAG, "checkRestoreDataAndSync() login")
                val loginParams = hashMapOf(
                    "authCode" to "",
                    "redirectUrl" to "",
                    "vaId" to deviceConfig.getDeviceName(),
                    "regId" to deviceConfig.getDeviceModel(),
                )
                LogUtils.warn(
                    TAG, "checkRestoreDataAndSync() ret=" +
                            requestRepository.login(loginParams)
                )
            }
        }
    }

    fun afterRestore() {
        LogUtils.debug(TAG, "afterRestore()")
        PreferenceKeys.brRestoreNeedSync = true
        // Without agreement the flag stays set and no login starts here.
        if (statementRepository.isAgreed()) {
            LogUtils.info(TAG, "afterRestore() init")
            statementRepository.init()
            reset()
        }
    }

    private fun parseMap(json: String): Map<String, Any> {
        val result = ConcurrentHashMap<String, Any>()
        // Malformed JSON throws JSONException from here out of parseJson, and nothing is restored
        // then.
        val jsonObject = JSONObject(json.trim())
        val keyIter = jsonObject.keys()
        if (keyIter != null) {
            while (keyIter.hasNext()) {
                val key = keyIter.next()
                result[key] = jsonObject.get(key)
            }
        }
        // 内容中含账号凭据，只记录键
        LogUtils.info(TAG, "parseMap() = ${result.keys}")
        return result
    }

    @VisibleForTesting
    fun restoreData(map: Map<String, Any>) {
        // 屏幕共享"接听方"
        map["sp_setting_receive_who"]?.let {
            // Each entry is applied only when present; a value of another type throws
            // ClassCastException and skips all later entries.
            PreferenceKeys.receiveWho = it as Int
        }
        map["sp_is_hide_notification"]?.let {
            PreferenceKeys.isHideNotification = it as Boolean
        }
        // 麦克风设置
        map["sp_microphone_enable"]?.let {
            PreferenceKeys.microPhoneEnable = it as Int
        }
        map["share_screen_initiator_microphone_enable"]?.let {
            PreferenceKeys.isInitiatorMicEnabled = it as Boolean
        }
        map["share_screen_receiver_microphone_enable"]?.let {
            PreferenceKeys.isReceiverMicEnabled = it as Boolean
        }
        // 旧协议版本要大于等于新的协议版本，才进行恢复
        map["statement_version"]?.let {
            // Example: backup version 3 against current 2 restores the three flags; backup 1
            // against current 2 keeps the current flags and only logs.
            if (it as Int >= statementRepository.statementVersion) {
                map["need_show_privacy_policy"]?.let {
                    statementRepository.setNeedShowPrivacy(it as Boolean)
                }
                map["full_use_agreement"]?.let {
                    statementRepository.updateFullUseAgreement(it as Boolean, true)
                }
                map["base_use_agreement"]?.let {
                    statementRepository.updateBaseUseAgreement(it as Boolean, true)
                }
            } else {
                LogUtils.warn(TAG, "restoreData() old phone statement below new one")
            }
        }
        // 账号和协议的信息恢复后的处理
        val id = (map["bk_i"] ?: "") as String
        val mobile = (map["bk_m"] ?: "") as String
        LogUtils.info(TAG, "restoreData() auth info: ${id.isNotBlank()} ${mobile.isNotBlank()}")
        if (id.isNotBlank() && mobile.isNotBlank()) {
            PreferenceKeys.brTempId = id
            PreferenceKeys.brTempMobile = mobile
            afterRestore()
        }
    }

    companion object {
        private const val TAG = "BR_RestoreDataParser"
    }
}
