/*
 * Answers named voice-assistant API calls with a result Bundle that holds display text and spoken
 * text and, for some calls, switch-card or list-card data. invokeApi picks a handler by name, and
 * each handler fills a fresh Bundle and sometimes opens ShareScreenMainActivity. Most handlers
 * check agreement through the two preference-backed flags. The hide-notice status query instead
 * runs the injected agreement check and token verification on an IO coroutine. Latches make each
 * call block until its Bundle is filled, so invokeApi returns synchronously. A local broadcast
 * receiver, registered at construction, passes one agreement change to a listener and then
 * unregisters itself.
 */
package com.coloros.sharescreen.speech

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.TokenSource
import statement.StatementRepository
import com.coloros.sharescreen.R
import com.coloros.sharescreen.bean.SpeechBean
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.PreferenceKeys
import com.coloros.sharescreen.common.utils.SharePreference
import com.coloros.sharescreen.view.ShareScreenMainActivity
import com.google.gson.Gson
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Implements KoinComponent so that the two by-inject fields below can resolve lazily from Koin on
 * first use.
 */
class SpeechApiImpl(private val context: Context) : KoinComponent {

    /**
     * Persisted through the SharePreference delegate, so reads and writes go to stored
     * preferences; either this flag or the base flag satisfies isStatementAgreed.
     */
    private var fullUseAgreement: Boolean by SharePreference(
        "full_use_agreement", false
    )
    private var baseUseAgreement: Boolean by SharePreference(
        "base_use_agreement", false
    )
    private val accountService: StatementRepository by inject()
    private val statementRepository: TokenSource by inject()
    /**
     * A var because each hide-notice status query replaces it; the coroutine callback counts it
     * down while the calling thread waits on it.
     */
    private var readyLatch = CountDownLatch(1)

    /**
     * Its own Job ties the agreement-and-login coroutine to this scope rather than to any caller's
     * lifecycle.
     */
    private val coroutineScope = CoroutineScope(Job() + Dispatchers.IO)

    /**
     * While this is null, statement broadcasts are still consumed and unregister the receiver, but
     * nothing is notified.
     */
    private var statementListener: StatementListener? = null

    private val statementReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            // Only type 1 (agreed) and type 2 (not agreed) reach the listener; a missing extra
            // reads as 0 and is ignored, yet the receiver has already unregistered by then.
            if (intent?.action == ACTION_STATEMENT) {
                val type = intent.getIntExtra("type", 0)
                // Unregistering before dispatch means only the first matching broadcast is
                // handled; for example, a type 0 broadcast followed by a type 1 broadcast delivers
                // nothing.
                unregisterStatementReceiver()
                Log.d("StatementReceiver", "Received action: $action, type: $type")
                if (type == 1) {
                    statementListener?.onStatementChanged(true)
                } else if (type == 2) {
                    statementListener?.onStatementChanged(false)
                }
            }
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent in-process through the same
     * manager arrive here.
     */
    init {
        val filter = IntentFilter(ACTION_STATEMENT)
        LocalBroadcastManager.getInstance(context).registerReceiver(statementReceiver, filter)
    }

    interface StatementListener {
        fun onStatementChanged(isAgreed: Boolean)
    }

    fun unregisterStatementReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(statementReceiver)
    }

    /**
     * Uses the context passed in, not the field, so callers choose which context performs the
     * overlay check.
     */
    fun canDrawOverlay(context: Context): Boolean {
        return Settings.canDrawOverlays(context)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a context that is not an
     * Activity, such as the application context.
     */
    private fun startMainActivity() {
        val intent = Intent(context, ShareScreenMainActivity::class.java)
        intent.putExtra("FROM", "speech_watch_other_screen")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * Checks only the stored flags; unlike isStatementAgreedAndLogin, it does no token
     * verification and never blocks.
     */
    fun isStatementAgreed(): Boolean {
        return fullUseAgreement || baseUseAgreement
    }

    /**
     * An unrecognized apiName returns null; every named handler builds and returns a Bundle.
     */
    fun invokeApi(apiName: String, apiParam: String?, extras: Bundle): Bundle? {
        return when (apiName) {
            "api_watch_other_screen" -> watchOtherScreen()
            "api_share_my_screen" -> shareMyScreen()
            "api_sharescreen_hide_notice" -> handleHideNotice(extras)
            "api_sharescreen_invitation_range" -> handleInvitationRange(extras)
            "api_sharescreen_hide_notice_switch_status" -> apiSharescreenHideNoticeSwitchStatus()
            else -> null
        }
    }


    /**
     * With overlay permission, it replies with voice_not_support and opens the main screen aimed
     * at key_watch_another_screen; without it, it only replies with the permission text and starts
     * nothing.
     */
    private fun watchOtherScreen(): Bundle {
        LogUtil.debug(TAG, "watchOtherScreenImpl.")
        val bundle = Bundle()
        if (canDrawOverlay(context)) {
            val text = context.getString(R.string.voice_not_support)
            bundle.putString(KEY_SPEECH_TEXT, text)
            bundle.putString(KEY_SPEECH_TTS, text)
            val intentSystem = Intent(context, ShareScreenMainActivity::class.java)
            intentSystem.putExtra("FROM", "speech_watch_other_screen")
            intentSystem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // These extras use the Settings fragment-args highlight keys, so the target screen can
            // locate and highlight the preference named by the key.
            val pBundle = Bundle()
            pBundle.putBoolean(KEY_PREFERENCE_HIGH_LIGHT, true)
            pBundle.putString(
                KEY_PREFERENCE_FRAGMENT_ARGS,
                "key_watch_another_screen"
            )
            intentSystem.putExtras(pBundle)
            context.startActivity(intentSystem)
        } else {
            bundle.putString(
                KEY_SPEECH_TEXT,
                context.getString(R.string.voice_no_notice_permission)
            )
            bundle.putString(
                KEY_SPEECH_TTS,
                context.getString(R.string.voice_no_notice_permission)
            )
        }
        return bundle
    }

    /**
     * Mirrors watchOtherScreen; only the FROM value and the highlighted key differ.
     */
    fun shareMyScreen(): Bundle {
        LogUtil.debug(TAG, "shareMyScreenImpl.")
        val bundle = Bundle()
        if (canDrawOverlay(context)) {
            val text = context.getString(R.string.voice_not_support)
            bundle.putString(KEY_SPEECH_TEXT, text)
            bundle.putString(KEY_SPEECH_TTS, text)
            val intentSystem = Intent(context, ShareScreenMainActivity::class.java)
            intentSystem.putExtra("FROM", "speech_share_my_screen")
            intentSystem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val pBundle = Bundle()
            pBundle.putBoolean(KEY_PREFERENCE_HIGH_LIGHT, true)
            pBundle.putString(
                KEY_PREFERENCE_FRAGMENT_ARGS,
                "key_share_my_screen"
            )
            intentSystem.putExtras(pBundle)
            context.startActivity(intentSystem)
        } else {
            bundle.putString(
                KEY_SPEECH_TEXT,
                context.getString(R.string.voice_no_notice_permission)
            )
            bundle.putString(
                KEY_SPEECH_TTS,
                context.getString(R.string.voice_no_notice_permission)
            )
        }
        return bundle
    }


    /**
     * If the user has agreed and the token verifies, the reply is a switch card whose status is
     * "1" when notifications are hidden and "0" otherwise; if not, it opens the main activity and
     * asks the user to continue on the phone.
     */
    private fun apiSharescreenHideNoticeSwitchStatus(): Bundle? {
        val bundle = Bundle()
        // The latch is single-use, so each query waits on a fresh one.
        readyLatch = CountDownLatch(1)

        // The callback runs on an IO thread and writes into bundle there; the countDown/await pair
        // makes those writes visible to this thread before the return.
        isStatementAgreedAndLogin { isAgreed ->
            if (isAgreed) {
                val desc =
                    if (PreferenceKeys.getHideNotificationPref()) "1" else "0"

                val text = context.getString(R.string.voice_hide_notification)
                putSpeechText(bundle, text)
                fillHideNoticeSwitchBundle(
                    bundle,
                    desc,
                    "open_sharescreen_hide_notice_swtich",
                    "close_sharescreen_hide_notice_swtich",
                    "coloros.intent.action.SHARE_SCREEN",
                    "com.coloros.sharescreen.view.ShareScreenMainActivity"
                )
            } else {
                startMainActivity()
                val text = context.getString(R.string.voice_please_open_in_phone)
                putSpeechText(bundle, text)
            }
            readyLatch.countDown()
        }

        readyLatch.await()
        return bundle
    }

    /**
     * Returns false without calling verifyToken when isAgreed fails; comparing with == true also
     * turns a null verifyToken result into false.
     */
    private fun isStatementAgreedAndLogin(callback: (Boolean) -> Unit) {
        coroutineScope.launch(Dispatchers.IO) {
            if (!accountService.isAgreed()) {
                callback(false)
                return@launch
            }
            val loginSuccess = statementRepository.verifyToken()
            callback(loginSuccess == true)
        }
    }


    /**
     * Both branches count the latch down on the calling thread, so await returns at once; the
     * latch only mirrors the pattern of the asynchronous status query.
     */
    private fun handleHideNotice(extras: Bundle): Bundle? {
        val countDownLatch = CountDownLatch(1)
        val bundle = Bundle()
        if (isStatementAgreed()) {
            changeHideNotice(extras, bundle, countDownLatch)
        } else {
            startMainActivity()
            // Code and card type are stored as Int here, whereas fillHideNoticeSwitchBundle stores
            // the card type as the String "1".
            bundle.putInt(KEY_SPEECH_CODE, 1)
            bundle.putInt(KEY_SPEECH_UI_CARD_TYPE, 0)
            bundle.putString(
                KEY_SPEECH_TEXT,
                context.getString(R.string.voice_not_support)
            )
            bundle.putString(
                KEY_SPEECH_TTS,
                context.getString(R.string.voice_not_support)
            )

            countDownLatch.countDown()
        }
        countDownLatch.await()
        return bundle
    }

    private fun changeHideNotice(
        extras: Bundle,
        bundle: Bundle,
        countDownLatch: CountDownLatch
    ) {
        // A missing "isOpen" extra reads as false and is handled as a request to close.
        val isHide = extras.getBoolean("isOpen")
        LogUtil.debug(TAG, "changeHideNoticeImpl, isOpen:$isHide")
        if (isHide) {
            StatisticsManager.statisticsPanelClickHideBannerOn()
        } else {
            StatisticsManager.statisticsPanelClickHideBannerOff()
        }
        // The reply text follows the requested value rather than a re-read of the preference.
        PreferenceKeys.setHideNotificationPref(isHide)
        val text =
            context.getString(if (isHide) R.string.voice_open_successful else R.string.voice_close_successful)
        bundle.putString(KEY_SPEECH_TEXT, text)
        bundle.putString(KEY_SPEECH_TTS, text)
        countDownLatch.countDown()
    }

    /**
     * Same gate and latch pattern as handleHideNotice, except that extras may be null here and is
     * passed on unchanged.
     */
    private fun handleInvitationRange(extras: Bundle?): Bundle? {
        val countDownLatch = CountDownLatch(1)
        val bundle = Bundle()
        if (isStatementAgreed()) {
            changeInvitationRange(extras, bundle, countDownLatch)
        } else {
            startMainActivity()
            bundle.putInt(KEY_SPEECH_CODE, 1)
            bundle.putInt(KEY_SPEECH_UI_CARD_TYPE, 0)
            bundle.putString(
                KEY_SPEECH_TEXT,
                context.getString(R.string.voice_not_support)
            )
            bundle.putString(
                KEY_SPEECH_TTS,
                context.getString(R.string.voice_not_support)
            )

            countDownLatch.countDown()
        }
        countDownLatch.await()
        return bundle
    }

    /**
     * Returns the same Bundle so calls can be chained; the shown callers ignore the return value.
     */
    private fun putSpeechText(bundle: Bundle, text: String): Bundle {
        bundle.putString(KEY_SPEECH_TEXT, text)
        bundle.putString(KEY_SPEECH_TTS, text)
        return bundle
    }

    private fun fillHideNoticeSwitchBundle(
        bundle: Bundle,
        status: String,
        openApi: String,
        closeApi: String,
        actionName: String,
        className: String
    ) {
        // Status and the open/close API names let the caller render a toggle and call back into
        // invokeApi-style names when the toggle is flipped.
        bundle.putString(KEY_SPEECH_UI_CARD_TYPE, "1")
        bundle.putString("apiproxy_biz_switch_status", status)
        bundle.putString("apiproxy_biz_switch_open_api", openApi)
        bundle.putString("apiproxy_biz_switch_close_api", closeApi)
        // Produces, for example,
        // {"type":3,"data":{"packageName":"com.coloros.sharescreen","className":"…ShareScreenMainActivity","actionName":"coloros.intent.action.SHARE_SCREEN"}}.
        val jumpDataJson = JSONObject()
        jumpDataJson.put("type", 3)
        val dataJson = JSONObject()
        dataJson.put("packageName", "com.coloros.sharescreen")
        dataJson.put("className", className)
        dataJson.put("actionName", actionName)
        jumpDataJson.put("data", dataJson)
        bundle.putString("apiproxy_biz_jump_data", jumpDataJson.toString())
    }

    private fun changeInvitationRange(extras: Bundle?, bundle: Bundle, countDownLatch: CountDownLatch) {
        // A missing extras Bundle or a missing key gives null, which takes the no-parameter branch
        // below.
        val range = extras?.getString("allow_invitation_scope")
        LogUtil.info(TAG, "changeInvitationRangeImpl, range:$range")
        // Any non-empty range counts as a given parameter, even an unrecognized one.
        val hasParam = when (range) {
            // Matching is exact string equality; the stored index is 0, 1 or 2 in the order of the
            // three constants.
            WHO_CAN_INVITATION_ME_TEXT_ANY -> {
                PreferenceKeys.setReceiveWhoPref(0)
                true
            }

            WHO_CAN_INVITATION_ME_TEXT_CONTACTS -> {
                PreferenceKeys.setReceiveWhoPref(1)
                true
            }

            WHO_CAN_INVITATION_ME_TEXT_NO -> {
                PreferenceKeys.setReceiveWhoPref(2)
                true
            }

            null, "" -> {
                false
            }

            else -> {
                true
            }
        }
        // Always lists the three choices in index order 0..2, so list position equals the stored
        // preference index.
        val inviterList = mutableListOf<SpeechBean>()
        for (i in 0..2) {
            val speechBean = SpeechBean()
            speechBean.paramName = "allow_invitation_scope"
            when (i) {
                0 -> {
                    speechBean.itemName = WHO_CAN_INVITATION_ME_TEXT_ANY
                    speechBean.paramValue = WHO_CAN_INVITATION_ME_TEXT_ANY
                }

                1 -> {
                    speechBean.itemName = WHO_CAN_INVITATION_ME_TEXT_CONTACTS
                    speechBean.paramValue = WHO_CAN_INVITATION_ME_TEXT_CONTACTS
                }

                2 -> {
                    speechBean.itemName = WHO_CAN_INVITATION_ME_TEXT_NO
                    speechBean.paramValue = WHO_CAN_INVITATION_ME_TEXT_NO
                }
            }
            // Reads the preference after any write above; for example, a range equal to the
            // contacts constant stores 1, which marks only the second item selected. A stored
            // value outside 0..2 selects none.
            speechBean.selected = PreferenceKeys.getReceiveWhoPref() == i
            inviterList.add(speechBean)
        }

        // The success text depends only on hasParam, so it is also used when the preference was
        // left unchanged.
        if (hasParam) {
            bundle.putString(
                KEY_SPEECH_TEXT,
                context.getString(R.string.voice_modify_successful)
            )
            bundle.putString(
                KEY_SPEECH_TTS,
                context.getString(R.string.voice_modify_successful)
            )
        } else {
            bundle.putString(
                KEY_SPEECH_TEXT,
                context.getString(R.string.voice_no_found_range)
            )
            bundle.putString(
                KEY_SPEECH_TTS,
                context.getString(R.string.voice_no_found_range)
            )
        }
        // Gson serializes the SpeechBean fields by name, so renaming a field changes the JSON keys
        // the caller receives.
        bundle.putString(
            "apiproxy_biz_list_item_json",
            Gson().toJson(inviterList)
        )
        // Counts down only after every field is in the bundle, so the waiting handler never
        // returns a partly filled reply.
        countDownLatch.countDown()
    }

    companion object {
        private const val TAG = "SpeechApiImpl"
        /**
         * The action for the in-process local broadcast that the statement receiver listens for.
         */
        private const val ACTION_STATEMENT = "sharescreen.Broadcast.action.ACTION_STATEMENT"
        /**
         * Bundle keys read by the voice caller; they must stay unchanged for it to find text,
         * speech, code and card type.
         */
        private const val KEY_SPEECH_TEXT = "apiproxy_biz_text"
        private const val KEY_SPEECH_TTS = "apiproxy_biz_tts"
        private const val KEY_SPEECH_CODE = "apiproxy_biz_code"
        private const val KEY_SPEECH_UI_CARD_TYPE = "apiproxy_biz_ui_card_type"
        private const val KEY_PREFERENCE_HIGH_LIGHT = "android:preference_highlighted"
        private const val KEY_PREFERENCE_FRAGMENT_ARGS = ":settings:fragment_args_key"
        /**
         * Compared exactly against the incoming allow_invitation_scope value and also sent back as
         * item names and values in the list JSON.
         */
        private const val WHO_CAN_INVITATION_ME_TEXT_ANY = "\u4efb\u4f55\u4eba"
        private const val WHO_CAN_INVITATION_ME_TEXT_CONTACTS = "\u8054\u7cfb\u4eba"
        private const val WHO_CAN_INVITATION_ME_TEXT_NO = "\u65e0"
    }
}
