/*
 * A mutable token holder whose isValid is false for an empty or blank token; toString masks it
 * through anonymize.
 */
package com.oplus.sharescreen.domain.entities.account

import com.coloros.sharescreen.common.extensions.anonymize

data class TokenInfo(
    var token: String = "",
) {
    fun isValid(): Boolean {
        return token.isNotBlank()
    }

    override fun toString(): String {
        return "TokenInfo{token=${token.anonymize()}}"
    }
}
