/*
 * Lists the states an invitation's receiver can report, from connecting through refusal, busy,
 * in-call, SMS and policy outcomes.
 */
package com.oplus.sharescreen.domain.entities.state.connect

enum class InvitationResponseStatus {
    INVALID,                            // 无效
    CONNECTING,                         // 连接中
    CONNECTED_AND_BEING_WATCHED,        // 已连接，被查看中
    CONNECTED_AND_BEING_CONTROLLED,     // 已连接，被控制中
    RECEIVER_NOT_RESPONSE,              // 接收方无响应
    RECEIVER_IS_BUSYING,                // 接收方忙
    RECEIVER_REFUSED,                   // 接收方拒绝
    RECEIVER_IS_INCALL,                 // 接收方通话中
    SMS_TO_SEND,                        // 待发送
    SMS_SEND_FAILED,                    // 发送失败
    INVITE_REACH_LIMIT,                 // 邀请次数达到上限
    /**
     * These three share meanings with HangupReason's OTHER_SIDE_ entries, but the two enums are
     * separate types and are not converted here.
     */
    RECEIVER_ONLY_CONTACT,              // 对方仅允许联系人共享
    RECEIVER_DENY_ALL,                  // 对方禁止任何人共享
    RECEIVER_NOT_SUPPORT,               // 对方不支持共享
    RECEIVER_EXECUTE_FAIL;              // 对方执行失败
}
