/*
 * Names connection notices: the other side's push delivery, local call-state changes, and local
 * recording consent.
 */
package com.oplus.sharescreen.domain.entities.state.connect

enum class NoticeReason {
    OTHER_SIDE_NOT_RECV_PUSH,           // 对方未收到推送
    OTHER_SIDE_RECV_PUSH_AGAIN,         // 对方再次收到推送
    THIS_SIDE_CALL_STATE_CHANGED,       // 本方通话状态有变化
    THIS_SIDE_PROJECTION_PERMISSION_SURE // 本方录屏授权确认
}
