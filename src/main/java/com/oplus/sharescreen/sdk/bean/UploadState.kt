/*
 * Maps instruction feedback states to integer codes. The codes are not consecutive.
 */
package com.oplus.sharescreen.sdk.bean

import androidx.annotation.Keep

@Keep
enum class UploadState(val code: Int) {
    STATUS_RECEIVE_SUC(4),      // 指令接收成功
    STATUS_EXECUTE_REFUSE(5),   // 指令执行拒绝
    STATUS_EXECUTE_FAIL(7),     // 指令执行失败
    STATUS_IN_SHARING(9)        // 共享中
}
