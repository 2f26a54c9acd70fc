package com.coloros.sharescreen.common.utils

/**
 * Single-method callback receiving a value of type T.
 */
interface ValueListener<T> {
    fun onChange(value: T)
}
