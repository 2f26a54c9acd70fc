/*
 * Carries an instruction's last reported status as an int, printed as GetResult{status=…}.
 */
package com.oplus.sharescreen.domain.entities.request

import androidx.annotation.Keep

@Keep
data class GetResult(
    // 指令当前状态，即对方最后上报的状态
    var status: Int = 0
) {
    override fun toString(): String {
        return "GetResult{status=$status}"
    }
}
