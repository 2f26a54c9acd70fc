/*
 * Holds a push id that alone drives equality and hashing, so two instances with the same id
 * compare equal. toString masks the id with anonymize, and isValid rejects blank ids.
 */
package com.oplus.sharescreen.domain.entities.push

import com.coloros.sharescreen.common.extensions.anonymize

data class PushInfo(
    var id: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is PushInfo) {
            return false
        }

        if (id != other.id)
            return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "PushInfo{id=${id.anonymize()}"
    }

    fun isValid(): Boolean = id.isNotBlank()
}
