package com.coloros.sharescreen.common.utils

import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import androidx.core.view.WindowInsetsCompat

/**
 * The keyboard listener by observing window insets IME.
 */
class SoftKeyboardListener(window: Window) {
    /**
     * OPENED and CLOSED are set as soon as a layout sees the IME change. SHOWN and HIDDEN replace
     * them once the delayed check settles.
     */
    companion object {
        private const val TAG = "SoftKeyboardListener"

        private const val STATE_OPENED = 1
        private const val STATE_CLOSED = 3
        private const val STATE_IME_SHOWN = 2
        private const val STATE_IME_HIDDEN = 0

        /**
         * Delay in milliseconds between the last visibility change and the settling check.
         */
        private const val KEYBOARD_DELAY_TIME = 600L
    }
    // the store listener instance
    private var listener: OnChangeListener? = null
    // the window decor view
    private var decorView: View
    // the global listener to detect keyboard open/close action
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    // the delayed task which delay time is 600ms
    private val delayedStateCheck: Runnable
    // the temporary field to store keyboard state(open or closed)
    private var keyboardVisible: Boolean
    // the real keyboard state(Hide or Show)
    private var state: Int = STATE_IME_HIDDEN

    /**
     * the interface of the OnChangeListener
     */
    interface OnChangeListener {
        /**
         * called when the state change.
         */
        fun onChange()
    }

    init {
        decorView = window.decorView
        // decorView must be assigned first because isKeyboardVisible reads it. This is only the
        // baseline for change detection, while state still starts as IME_HIDDEN.
        keyboardVisible = isKeyboardVisible()
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            onGlobalLayout()
        }
        decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        delayedStateCheck = Runnable {
            onDelayedCheck()
        }
    }

    /**
     * private Method invoked when the global layout.
     */
    private fun onGlobalLayout() {
        val currentVisible = isKeyboardVisible()
        // if current keyboard state no change , just return
        if (currentVisible == keyboardVisible) {
            return
        }
        // keyboard state changed
        keyboardVisible = currentVisible
        state = if (currentVisible) {
            STATE_OPENED
        } else {
            STATE_CLOSED
        }
        // Every flip reschedules the check, so state settles 600 ms after the last flip. The
        // listener is called once now and once more when it settles.
        scheduleStateCheck()
        LogUtil.debug(TAG,"observeSoftKeyboardStateByDelayTime state $state")
        listener?.onChange()
    }

    /**
     * private Method invoked when the delayed check.
     */
    private fun onDelayedCheck() {
        // Insets are read again here, so a flip that reverted within the delay settles to the
        // current visibility.
        state = if (isKeyboardVisible()) {
            STATE_IME_SHOWN
        } else {
            STATE_IME_HIDDEN
        }
        LogUtil.debug(TAG,"Soft input state $state")
        listener?.onChange()
    }

    /**
     * check the keyboard shown or hidden.
     * @return Boolean true is shown , else false.
     */
    fun isKeyboardVisible(): Boolean {
        val insets = decorView.rootWindowInsets
        // rootWindowInsets is null while the decor view is not attached, which counts as hidden.
        if (insets == null) {
            LogUtil.warn(TAG,"Ime insets is null.")
            return false
        }
        return WindowInsetsCompat.toWindowInsetsCompat(insets).isVisible(WindowInsetsCompat.Type.ime())
    }

    /**
     * schedule the delayed check when state change.
     */
    private fun scheduleStateCheck() {
        // Removing first keeps at most one pending check, so rapid flips do not stack callbacks.
        decorView.removeCallbacks(delayedStateCheck)
        decorView.postDelayed(delayedStateCheck, KEYBOARD_DELAY_TIME)
    }

    /**
     * detach from the current window decor view.
     * @param window the Window need to be detached.
     */
    fun detachWindow(window: Window) {
        // The listener was added to the constructor window's decor view, so the same window must
        // be passed. decorView now points at it.
        decorView = window.decorView
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        decorView.removeCallbacks(delayedStateCheck)
    }

    /**
     * get the keyboard IME show state .
     * @return Boolean shown return true , else return false.
     */
    fun isKeyboardShown(): Boolean {
        // True only after the delayed check, not while state is still OPENED.
        return state == STATE_IME_SHOWN
    }

    /**
     * set the listener.
     * @param l the listener need to set.
     */
    fun setOnChangeListener(l: OnChangeListener?) {
        listener = l
    }
}
