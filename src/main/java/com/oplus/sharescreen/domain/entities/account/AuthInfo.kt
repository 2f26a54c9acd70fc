/*
 * A mutable auth record with empty defaults; toString masks both fields through anonymize.
 */
package com.oplus.sharescreen.domain.entities.account

import com.coloros.sharescreen.common.extensions.anonymize

data class AuthInfo(
    var authCode: String = "",
    var authUri: String = ""
) {
    override fun toString(): String {
        return "AuthInfo{authCode=${authCode.anonymize()}, " +
                "authUri=${authUri.anonymize()}}"
    }

    /**
     * Whitespace-only codes count as invalid; authUri is not checked.
     */
    fun isValid(): Boolean {
        return authCode.isNotBlank()
    }
}
