/*
 * Supplies the three precise call-state values that CallStateHandler treats as speaking. Each is
 * read once by reflection from the platform's PreciseCallState constants when the object is first
 * used, and a built-in default is kept for any value that comes back null.
 */
package com.coloros.sharescreen.statemanager.phonestate

import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ReflectUtils

/**
 * 处理兼容逻辑
 */
object PreciseCallStateWrapper {
    private val TAG = "PreciseCallStateWrapper"

    // 反射读取失败时使用的默认值
    var activeState = 1

    var holdingState = 2

    var waitingState = 6

    init {
        // Each field is looked up on its own, so a missing constant leaves only that field at its
        // default.
        val active = ReflectUtils.getStaticFieldByClassName("android.telephony.PreciseCallState", "PRECISE_CALL_STATE_ACTIVE")
        LogUtils.info(TAG, "active obj = $active")
        if (active != null) {
            activeState = active as Int
        }
        val holding = ReflectUtils.getStaticFieldByClassName("android.telephony.PreciseCallState", "PRECISE_CALL_STATE_HOLDING")
        LogUtils.info(TAG, "holding obj = $holding")
        if (holding != null) {
            holdingState = holding as Int
        }
        val waiting = ReflectUtils.getStaticFieldByClassName("android.telephony.PreciseCallState", "PRECISE_CALL_STATE_WAITING")
        LogUtils.info(TAG, "waiting obj = $waiting")
        if (waiting != null) {
            waitingState = waiting as Int
        }
    }

}
