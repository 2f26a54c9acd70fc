package com.oplus.sharescreen.domain.entities.request

import androidx.annotation.Keep
import com.coloros.sharescreen.common.extensions.anonymize

/**
 * What the server tells about an invitation link: its instruction ids and room, the inviter
 * (mobile) and invited (targetMobile) numbers, and whether this account is the one who sent it.
 */
@Keep
data class MobileVerify(
    var instructionId: String = "",
    var statusInstructionId: String = "",
    var roomId: String = "",
    var shortLink: String = "",
    var mobile: String = "",
    var targetMobile: String = "",
    var observerResolution: String = "",
    var isMaster: Int = 0,
    var pushMillis: Long = 0,
    var senderApkVersion: Int = 0,
    var mediaSupportCode: Int = 0,
    // 是否为链接发送方
    var sender: Boolean = false,
    // 验证码重发的剩余秒数
    var mobileCodeTime: Int = 0,
    // 3: 需短信验证码核验
    var sendMessage: Int = 0
) {
    override fun toString(): String {
        return "MobileVerify{instructionId=$instructionId, statusInstructionId=$statusInstructionId, " +
            "mobile=${mobile.anonymize()}, targetMobile=${targetMobile.anonymize()}, isMaster=$isMaster, " +
            "sender=$sender, mobileCodeTime=$mobileCodeTime, sendMessage=$sendMessage}"
    }
}
