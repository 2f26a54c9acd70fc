package com.oplus.sharescreen.domain.entities.request

import androidx.annotation.Keep
import connectstate.ConnectStateManager

@Keep
data class SdkApplyInfo(
    // 指令id
    var instructionId: String = "",
    // 查询状态的指令id
    var statusInstructionId: String = "",
    // 房间号
    var roomId: String = ""
) {
    /**
     * roomId is printed only when ConnectStateManager.isConnected() is true, and then after the
     * closing brace as a dev_info block.
     */
    override fun toString(): String {
        return StringBuilder().append("SdkApplyInfo").append("{")
            .append("instructionId=").append(instructionId)
            .append(", statusInstructionId=").append(statusInstructionId)
            .append("}")
            .append(if (ConnectStateManager.isConnected()) ", dev_info: {roomId=$roomId}" else "").toString()
    }
}
