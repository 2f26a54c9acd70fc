/*
 * Receives remote input as an accessibility GestureDescription; both createEngine factories accept
 * it.
 */
package com.oplus.ortc.assistance;

import android.accessibilityservice.GestureDescription;

public interface MotionEventListener {
	void onRemoteEvent(GestureDescription gesture);
}
