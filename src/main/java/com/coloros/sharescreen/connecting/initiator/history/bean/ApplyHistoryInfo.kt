package com.coloros.sharescreen.connecting.initiator.history.bean

import android.os.Parcelable
import android.text.TextUtils
import com.coloros.sharescreen.common.utils.LogUtil
import kotlinx.android.parcel.Parcelize

/**
 * 旧版历史记录格式中使用的bean
 */
@Parcelize
data class ApplyHistoryInfo(var phoneNumber: String = "", var time: Long = 0) : Parcelable {
    /**
     * Masks the number through LogUtil.maskMobile so that log output never carries the full phone
     * number.
     */
    override fun equals(other: Any?): Boolean {
        return if (other === this) true else {
            if (other is ApplyHistoryInfo && !TextUtils.isEmpty(phoneNumber)) {
                if (!TextUtils.isEmpty(other.phoneNumber) && TextUtils.equals(phoneNumber, other.phoneNumber)) true else false
            } else false
        }
    }

    override fun hashCode(): Int {
        var result = phoneNumber.hashCode()
        return result
    }

    /**
     * Only the phone number feeds the hash. For example, the same number with two different times
     * gives the same hash.
     */
    override fun toString(): String = "ApplyHistoryInfo{phoneNumber=${LogUtil.maskMobile(phoneNumber)}, time=${time}}"
}
