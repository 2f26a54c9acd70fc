package com.coloros.sharescreen

/**
 * Why a sign-in runs and how its result ends: the button or tip that asked for it, the silent
 * automatic path, or a failure. AUTH_NONE is the idle value the observers reset to.
 */
enum class AuthType {
    AUTH_NONE,
    AUTH_AUTO,
    AUTH_FROM_TIP,
    AUTH_FROM_BTN_SHARE_SCREEN,
    AUTH_FROM_BTN_REQUEST_ASSISTANCE,
    AUTH_FAIL
}
