/*
 * Classifies share types by role and converts them to and from integer role values. Value 1 stands
 * for the APPLY pair and 1 shl 3 = 8 for the WATCH pair. The send side maps these values to the
 * send types, and the push side maps the same values to the matching receive types. Any other
 * value becomes UNKNOWN.
 */
@file:JvmName("ShareTypeKt")

package com.oplus.sharescreen.domain.entities.state.share

fun ShareType.isInitiator(): Boolean {
    return this == ShareType.APPLY_SCREEN_SEND ||
            this == ShareType.WATCH_SCREEN_SEND
}

fun ShareType.isMediaProjector(): Boolean {
    return this == ShareType.APPLY_SCREEN_SEND ||
            this == ShareType.WATCH_SCREEN_RECEIVE
}

fun ShareType.isMediaViewer(): Boolean {
    return this == ShareType.APPLY_SCREEN_RECEIVE ||
            this == ShareType.WATCH_SCREEN_SEND
}

fun ShareType.isReceiver(): Boolean {
    return this == ShareType.APPLY_SCREEN_RECEIVE ||
            this == ShareType.WATCH_SCREEN_RECEIVE
}

/**
 * Swaps projector and viewer, but the result is always an APPLY type: WATCH_SCREEN_RECEIVE becomes
 * APPLY_SCREEN_RECEIVE, and UNKNOWN is handled like a viewer and becomes APPLY_SCREEN_SEND.
 */
fun ShareType.getSwitchRoleAfterType(): ShareType {
    return when (this) {
        ShareType.APPLY_SCREEN_SEND,
        ShareType.WATCH_SCREEN_RECEIVE,
        -> {
            ShareType.APPLY_SCREEN_RECEIVE
        }
        ShareType.APPLY_SCREEN_RECEIVE,
        ShareType.WATCH_SCREEN_SEND,
        -> {
            ShareType.APPLY_SCREEN_SEND
        }
        ShareType.UNKNOWN,
        -> {
            ShareType.APPLY_SCREEN_SEND
        }
    }
}

/**
 * Only send types have a value; receive types and UNKNOWN give -1, which getShareTypeBySendInfo
 * maps back to UNKNOWN.
 */
fun ShareType.getMasterValueByShareType(): Int {
    return when (this) {
        ShareType.APPLY_SCREEN_SEND -> VALUE_APPLY_SCREEN
        ShareType.WATCH_SCREEN_SEND -> VALUE_WATCH_SCREEN
        else -> -1
    }
}

private const val VALUE_APPLY_SCREEN = 1
private const val VALUE_WATCH_SCREEN = 1 shl 3

fun getShareTypeBySendInfo(role: Int): ShareType {
    return when (role) {
        VALUE_APPLY_SCREEN -> {
            ShareType.APPLY_SCREEN_SEND
        }
        VALUE_WATCH_SCREEN -> {
            ShareType.WATCH_SCREEN_SEND
        }
        else -> {
            ShareType.UNKNOWN
        }
    }
}

fun getShareTypeByPushInfo(pushValue: Int): ShareType {
    return when (pushValue) {
        VALUE_APPLY_SCREEN -> {
            ShareType.APPLY_SCREEN_RECEIVE
        }
        VALUE_WATCH_SCREEN -> {
            ShareType.WATCH_SCREEN_RECEIVE
        }
        else -> {
            ShareType.UNKNOWN
        }
    }
}
