/*
 * Holds one phone-number history entry that is identified by its number alone. Time is ignored by
 * equality and hashing, and toString masks the number.
 */
package com.oplus.sharescreen.domain.entities.history

import androidx.annotation.Keep

import com.coloros.sharescreen.common.extensions.anonymize

@Keep
data class PhoneNumberHistoryInfo(
    var phoneNumber: String = "",
    var time: Long = 0L
) {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        // Blank numbers never match, not even each other, though equal blank numbers share a hash
        // code.
        if(other is PhoneNumberHistoryInfo && phoneNumber.isNotBlank() &&
            other.phoneNumber.isNotBlank() && phoneNumber == other.phoneNumber) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        return phoneNumber.hashCode()
    }

    override fun toString(): String {
        return "PhoneNumberHistoryInfo{phoneNumber=${phoneNumber.anonymize()}, time=$time}"
    }
}
