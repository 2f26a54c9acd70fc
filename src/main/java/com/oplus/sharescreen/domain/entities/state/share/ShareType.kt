package com.oplus.sharescreen.domain.entities.state.share

/**
 * Enum class representing the type of a share operation.
 * Used to enumerate the various types of sharing operations.
 */
enum class ShareType {
    /**
     * Decoding a send or push value that matches no role yields UNKNOWN.
     */
    UNKNOWN,
    APPLY_SCREEN_SEND,
    APPLY_SCREEN_RECEIVE,
    WATCH_SCREEN_SEND,
    WATCH_SCREEN_RECEIVE,
}
