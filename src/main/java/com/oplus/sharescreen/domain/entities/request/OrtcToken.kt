/*
 * Holds the media-room join token, and toString runs it through anonymize instead of printing it
 * raw.
 */
package com.oplus.sharescreen.domain.entities.request

import androidx.annotation.Keep
import com.coloros.sharescreen.common.extensions.anonymize

@Keep
data class OrtcToken(
    // 加入媒体房间的令牌
    var token: String = ""
) {
    override fun toString(): String {
        return "OrtcToken{token=${token.anonymize()}}"
    }
}
