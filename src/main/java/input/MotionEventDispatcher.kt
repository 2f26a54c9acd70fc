/*
 * Receives the touch events, outside touches included, that KeyEventDispatcher's overlay window
 * gets.
 */
package input

import android.view.MotionEvent

interface MotionEventDispatcher {
    fun dispatchMotionEvent(event: MotionEvent)
}
