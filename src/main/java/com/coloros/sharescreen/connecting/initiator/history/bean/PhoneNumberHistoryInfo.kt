/*
 * Parcelable record of one phone number and its time whose identity rests on the number alone:
 * equals compares non-empty numbers and hashCode hashes only the number, so time is ignored.
 */
package com.coloros.sharescreen.connecting.initiator.history.bean

import android.os.Parcelable
import android.text.TextUtils
import com.coloros.sharescreen.common.utils.LogUtil
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PhoneNumberHistoryInfo(var phoneNumber: String = "", var time: Long = 0) : Parcelable {
    /**
     * An empty number never equals another instance, even another empty one; only the same
     * reference matches.
     */
    override fun equals(other: Any?): Boolean = if (other === this) true else {
        other is PhoneNumberHistoryInfo && !TextUtils.isEmpty(phoneNumber) &&
                !TextUtils.isEmpty(other.phoneNumber) &&
                TextUtils.equals(phoneNumber, other.phoneNumber)
    }

    override fun hashCode(): Int {
        val result = phoneNumber.hashCode()
        return result
    }

    override fun toString(): String = "PhoneNumberHistoryInfo{phoneNumber=${LogUtil.maskMobile(phoneNumber)}, time=${time}}"
}
