/*
 * Manages two kinds of telephony listening and reads the device's SIM phone numbers.
 * startCallStateListen and stopCallStateListen attach a CallStateListener for the basic call state
 * through TelephonyManager. startPhoneListen and stopPhoneListen attach a precise-call-state
 * listener through a native helper chosen by OS version. The same version test picks the object
 * exposed as stateHandler, so whenever startPhoneListen registers something, the registered
 * listener is stateHandler. Each start is undone by its stop, which passes LISTEN_NONE for the
 * same listener.
 */
package com.coloros.sharescreen.statemanager.phonestate

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.PhoneStateListener
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.oplusx.sysapi.telephony.TelephonyManagerNative
import app.compat2.BuildVersion
import app.connect.ShareController

/**
 * 负责手机通话状态监听
 */
class PhoneStateManager(private val ortcInterface: ShareController) {

    /**
     * Nullable: if the service lookup yields null, the call-state methods do nothing and isOffhook
     * returns false.
     */
    private val telephonyManager: TelephonyManager? =
        BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    private val phoneStateListener = CallStateListener(ortcInterface)

    /**
     * Lazy, so on a given OS version only one of the two variants is ever constructed, because
     * stateHandler and the start and stop methods choose by the same test.
     */
    private val preciseListenerR by lazy {
        InfoStateListenerR()
    }

    private val preciseListenerU by lazy {
        InfoStateListenerU()
    }

    val stateHandler: CallStateHandler = if (BuildVersion.isAndroid14OrLater()) {
        preciseListenerU
    } else {
        preciseListenerR
    }


    /*
     * 获取sub1和sub2对应的手机号
     */
    fun getNumberToVerifyPair(context: Context): Pair<String, String> {
        // Both stay empty unless the fallback check passes, the device is not Wi-Fi only and both
        // phone permissions are granted; otherwise the result is a pair of empty strings.
        var oneNo = ""
        var twoNo = ""
        if (BuildVersion.isFallbackSupported() && !FoldStateUtil.isWifiOnly()
            && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            && context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
            LogUtils.info(TAG, "getNumberToVerifyPair() grant permission")
            try {
                val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                LogUtils.trace(TAG, "getNumberToVerifyPair() subscriptionManager=$subscriptionManager")
                val subInfoList = subscriptionManager.activeSubscriptionInfoList ?: emptyList()
                LogUtils.info(TAG, "getNumberToVerifyPair() subInfoList.size=${subInfoList.size}")
                // Numbers fill the slots in order: the first non-empty number goes to the first
                // slot and every later one overwrites the second, so with three SIMs reporting A,
                // B and C the result is (A, C).
                for (subInfo in subInfoList) {
                    // 读取卡的手机号
                    var phoneNo: String?
                    val subId = subInfo.subscriptionId
                    LogUtils.trace(TAG, "getNumberToVerifyPair() subId=$subId")
                    // Subscriptions are skipped when the compat check fails or their id is
                    // invalid.
                    if (BuildVersion.isCompatSupported() && SubscriptionManager.isValidSubscriptionId(subId)) {
                        // 获取subId对应卡的手机号
                        val telephonyManager1 = context.getSystemService(TelephonyManager::class.java).
                          createForSubscriptionId(subId)
                        LogUtils.trace(TAG, "getNumberToVerifyPair() telephonyManager=$telephonyManager1")
                        phoneNo = telephonyManager1.line1Number
                        LogUtils.trace(TAG, "getNumberToVerifyPair() phoneNo=$phoneNo")
                        if (phoneNo != null && phoneNo.isNotEmpty()) {
                            if (oneNo.isBlank()) {
                                oneNo = phoneNo
                            } else {
                                twoNo = phoneNo
                            }
                        }
                    }
                }
            } catch (e1: NoClassDefFoundError) {
                // Only these two linkage errors are caught; numbers found before the error stay in
                // the result.
                LogUtils.warn(TAG, "getNumberToVerifyPair() e1=$e1")
            } catch (e2: NoSuchMethodError) {
                LogUtils.warn(TAG, "getNumberToVerifyPair() e2=$e2")
            }
        } else {
            LogUtils.notice(TAG, "getNumberToVerifyPair() no permission, return")
        }
        val pair = Pair(oneNo, twoNo)
        // The info log records only whether each number is present; the numbers themselves go only
        // to the trace log.
        LogUtils.info(TAG, "getNumberToVerifyPair() end, ${!pair.first.isBlank()} ${!pair.second.isBlank()}")
        LogUtils.trace(TAG, "getNumberToVerifyPair() end, pair=$pair")
        return pair
    }


    fun startPhoneListen() {
        LogUtils.info(TAG, "startPhoneListen()")
        // On versions below 14 without fallback support, nothing is registered, although
        // stateHandler still exists.
        if (BuildVersion.isAndroid14OrLater()) {
            TelephonyManagerNative.listen(preciseListenerU, PhoneStateListener.LISTEN_PRECISE_CALL_STATE)
        } else if (BuildVersion.isFallbackSupported()) {
            com.oplus.compat.telephony.TelephonyManagerNative.listen(preciseListenerR, PhoneStateListener.LISTEN_PRECISE_CALL_STATE)
        }
    }

    fun stopPhoneListen() {
        LogUtils.info(TAG, "stopPhoneListen()")
        if (BuildVersion.isAndroid14OrLater()) {
            TelephonyManagerNative.listen(preciseListenerU, PhoneStateListener.LISTEN_NONE)
        } else if (BuildVersion.isFallbackSupported()) {
            com.oplus.compat.telephony.TelephonyManagerNative.listen(preciseListenerR, PhoneStateListener.LISTEN_NONE)
        }
    }

    fun startCallStateListen() {
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    fun stopCallStateListen() {
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    fun isOffhook(): Boolean {
        telephonyManager?.let {
            // Reads the current state directly rather than relying on a listener.
            return it.callState == TelephonyManager.CALL_STATE_OFFHOOK
        }
        return false
    }

    companion object {
        private const val TAG = "PhoneStateManager"

    }
}
