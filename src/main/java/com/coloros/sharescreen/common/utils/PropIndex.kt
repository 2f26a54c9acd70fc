package com.coloros.sharescreen.common.utils

/**
 * The configuration index
 */
enum class PropIndex(index: Int) {
    /**
     * Each entry carries its position in the configuration.
     */
    OS_VERSION(0),
    REGION(1),
}
