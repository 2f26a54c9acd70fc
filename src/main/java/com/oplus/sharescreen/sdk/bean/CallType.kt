/*
 * Maps the two call types to the integer codes that InCallingInfo.checkValid accepts.
 */
package com.oplus.sharescreen.sdk.bean

import androidx.annotation.Keep

@Keep
enum class CallType(val code: Int) {
    VALUE_APPLY_SCREEN(1),
    VALUE_WATCH_SCREEN(8)
}
