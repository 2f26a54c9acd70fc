package com.coloros.sharescreen.common.compat.appswitch

/**
 * [AppSwitchListener] under the name AppSwitchObserver uses, whose own nested AppSwitchListener
 * hides this one.
 */
typealias AppSwitchCallback = AppSwitchListener
