/*
 * Wraps an upload's result text, empty by default; toString prints it inside braces.
 */
package com.oplus.sharescreen.domain.entities.request

import androidx.annotation.Keep

@Keep
data class UploadResult(
    // 结果信息
    var info: String = ""
) {
    override fun toString(): String {
        return "UploadResult{" +
                "info=" + info +
                '}'
    }
}
