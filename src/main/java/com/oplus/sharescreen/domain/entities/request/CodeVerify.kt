/*
 * Carries the instruction id for status queries, and toString prints it in full.
 */
package com.oplus.sharescreen.domain.entities.request

import androidx.annotation.Keep

@Keep
data class CodeVerify(
    // 查询状态的指令id
    var statusInstructionId: String = ""
) {
    override fun toString(): String {
        return "CodeVerify{statusInstructionId=$statusInstructionId}"
    }
}
