/*
 * Carries one SMS-link send outcome; sendResult starts false, and toString prints only that flag.
 */
package com.oplus.sharescreen.domain.entities.request

import androidx.annotation.Keep

@Keep
data class SendSmsLinkInfo(
    // 发送结果
    var sendResult: Boolean = false

) {
    override fun toString(): String {
        return "SendSmsLinkInfo{" +
                "sendResult=" + sendResult +
                '}'
    }
}
