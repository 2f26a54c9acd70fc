/*
 * Carries one SMS send outcome, false by default, printed by toString as
 * SendSmsResult{sendResult=...}.
 */
package com.oplus.sharescreen.domain.entities.request

import androidx.annotation.Keep

@Keep
data class SendSmsResult(
    // 发送结果
    var sendResult: Boolean = false
) {
    override fun toString(): String {
        return "SendSmsResult{" +
                "sendResult=" + sendResult +
                '}'
    }
}
