/*
 * Carries the account's mobile number, and toString passes it through anonymize instead of
 * printing it directly.
 */
package com.oplus.sharescreen.domain.entities.request

import androidx.annotation.Keep
import com.coloros.sharescreen.common.extensions.anonymize

@Keep
data class Login(
    // 账号绑定的手机号
    var mobile: String = ""
) {
    override fun toString(): String {
        return "Login{mobile=${mobile.anonymize()}}"
    }
}
