/*
 * Single-method callback that receives each new value of type T.
 */
package com.coloros.sharescreen.common.utils

fun interface ValueListener<T> {
    fun onChange(value: T)
}
