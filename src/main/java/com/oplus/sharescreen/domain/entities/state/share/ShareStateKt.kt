/*
 * Treats both CONNECTED and PREVIEWING as a live connection.
 */
@file:JvmName("ShareStateKt")

package com.oplus.sharescreen.domain.entities.state.share

fun ShareState.isConnected(): Boolean {
    return this == ShareState.CONNECTED || this == ShareState.PREVIEWING
}
