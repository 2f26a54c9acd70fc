/*
 * Records whether this side or the other side was the one who answered.
 */
package com.oplus.sharescreen.domain.entities.state.connect

enum class WhoAnswered {
    SELF,              // 本方接听的
    OTHER_SIDE         // 对方接听的
}
