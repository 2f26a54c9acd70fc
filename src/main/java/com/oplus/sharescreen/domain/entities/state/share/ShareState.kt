package com.oplus.sharescreen.domain.entities.state.share

/**
 * Enum class representing the state of a share operation.
 * Defines different stages of the sharing process and connection status.
 */
enum class ShareState {
    NONE,
    WAITING,
    CONNECTED,
    /**
     * PREVIEWING still counts as connected for isConnected.
     */
    PREVIEWING,
}
