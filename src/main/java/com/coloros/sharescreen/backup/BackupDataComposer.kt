/*
 * Builds the backup payload: share-screen preferences, statement agreement state and account
 * credentials are collected into one map and serialized to a JSON string. The keys written here
 * are the ones RestoreDataParser reads back, so renaming a key here breaks restore of that item.
 */
package com.coloros.sharescreen.backup

import app.account.TokenSource
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.PreferenceKeys
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.oplus.sharescreen.data.request.converter.ToStringTypeAdapter
import microphone.MicrophoneStateManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import statement.StatementRepository

class BackupDataComposer : KoinComponent {

    private val statementRepository: StatementRepository by inject()
    private val accountManager: TokenSource by inject()

    /**
     * Rebuilt on every compose() call, so it only holds a value after the first call.
     */
    private lateinit var gson: Gson

    /**
     * 备份
     */
    fun compose(): String {
        gson = GsonBuilder()
            .registerTypeAdapter(MutableMap::class.java, ToStringTypeAdapter<Any>())
            .create()
        // Runs before the microphone preferences are read, so the captured values are the ones
        // left after this reset.
        MicrophoneStateManager.resetMicEnabledState()
        val data = HashMap<String, Any?>()
        data["sp_setting_receive_who"] = PreferenceKeys.receiveWho
        data["sp_is_hide_notification"] = PreferenceKeys.isHideNotification
        data["sp_microphone_enable"] = PreferenceKeys.microPhoneEnable
        data["share_screen_initiator_microphone_enable"] = PreferenceKeys.isInitiatorMicEnabled
        data["share_screen_receiver_microphone_enable"] = PreferenceKeys.isReceiverMicEnabled
        data["statement_version"] = statementRepository.statementVersion
        data["need_show_privacy_policy"] = statementRepository.isNeedShowPrivacy()
        data["full_use_agreement"] = statementRepository.isFullUseAgreement()
        data["base_use_agreement"] = statementRepository.isBaseUseAgreement()
        // bk_i and bk_m carry credentials; restore acts on them only when both are non-blank.
        data["bk_i"] = accountManager.accessToken
        data["bk_m"] = accountManager.accountId
        val json = gson.toJson(data)
        // 结果中含账号凭据，只记录长度
        LogUtils.info(TAG, "backup() result length=${json.length}")
        return json
    }

    companion object {
        private const val TAG = "BR_BackupDataComposer"
    }
}
