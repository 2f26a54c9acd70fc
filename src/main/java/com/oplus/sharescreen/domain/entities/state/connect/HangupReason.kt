package com.oplus.sharescreen.domain.entities.state.connect

/**
 * Why a share ended; the OTHER_SIDE_ONLY_CONTACT, DENY_ALL and NOT_SUPPORT entries match the
 * RECEIVER_ entries of InvitationResponseStatus.
 */
enum class HangupReason {
    CANCEL,                          // 取消
    PROJECTION_PERMISSION_DENIED,    // 录屏授权被拒绝
    END_SHARING,                     // 结束共享
    END_SHARING_NOT_CONNECTED,       // 未连接时结束共享
    OTHER_SIDE_REFUSE,               // 对方拒绝共享
    REFUSE,                          // 主动拒绝共享
    OTHER_SIDE_REQUEST_TIME_OUT,     // 对方请求超时
    REQUEST_TOKEN_ERROR,             // token请求失败
    NET_ERROR,                       // 网络异常
    SELF_INCALL,                     // 我方通话中
    OTHER_SIDE_INCALL,               // 对方通话中
    SHARE_TYPE_ERROR,                // 共享类型错误
    OTHER_SIDE_ONLY_CONTACT,         // 对方仅允许联系人共享
    OTHER_SIDE_DENY_ALL,             // 对方禁止任何人共享
    OTHER_SIDE_NOT_SUPPORT,          // 对方不支持共享
}
