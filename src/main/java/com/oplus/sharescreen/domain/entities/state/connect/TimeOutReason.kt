/*
 * Tells which side, the other or this one, failed to respond in time.
 */
package com.oplus.sharescreen.domain.entities.state.connect

enum class TimeOutReason {
    OTHER_SIDE_NOT_RESPONSE,    // 对方未响应
    SELF_NOT_RESPONSE           // 本方未响应
}
