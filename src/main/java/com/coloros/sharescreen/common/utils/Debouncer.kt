package com.coloros.sharescreen.common.utils

import android.os.SystemClock

/**
 * Drops a click that follows the previous one within the debounce window.
 */
object Debouncer {

    private const val MIN_CLICK_INTERVAL_MS = 500L

    private var lastClickTime = 0L

    private var lastKeyId = 0

    private var lastKeyClickTime = 0L

    /**
     * True when any click came less than the window ago; the time is recorded either way.
     */
    @Synchronized
    fun isRepeatClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val repeat = now - lastClickTime < MIN_CLICK_INTERVAL_MS
        lastClickTime = now
        return repeat
    }

    /**
     * True when the same view (by id) was clicked less than the window ago.
     */
    @Synchronized
    fun isRepeatKeyClick(id: Int): Boolean {
        val now = SystemClock.elapsedRealtime()
        val repeat = id == lastKeyId && now - lastKeyClickTime < MIN_CLICK_INTERVAL_MS
        lastKeyId = id
        lastKeyClickTime = now
        return repeat
    }
}
