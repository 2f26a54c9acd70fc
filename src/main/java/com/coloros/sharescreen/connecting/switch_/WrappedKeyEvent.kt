/*
 * Wraps a platform KeyEvent in the wrapper KeyEvent type and keeps the original reachable.
 */
package com.coloros.sharescreen.connecting.switch_

import com.oplus.wrapper.view.KeyEvent

class WrappedKeyEvent(val keyEvent: android.view.KeyEvent) : KeyEvent(keyEvent)
