/*
 * A mutable account record with empty-string defaults whose toString prints both fields as they
 * are.
 */
package com.oplus.sharescreen.domain.entities.account

/**
 * 账号信息，包括唯一标识和绑定的手机信息
 */
data class AccountInfo(
    var uniqueId: String = "",
    var boundPhoneInfo: String = ""
) {
    override fun toString(): String {
        return "AccountInfo{uniqueId=$uniqueId,boundPhoneInfo=$boundPhoneInfo}"
    }
}
