package com.coloros.sharescreen.common.utils

/**
 * General flag management class
 */
object GlobalFlag {
    private var enabled = false
    /**
     * Process-wide flag. It starts false and the last value set wins.
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
