/*
 * Hides the soft keyboard for an activity through InputMethodManager.
 */
package com.coloros.sharescreen.common.utils

import android.app.Activity
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {

    /**
     * Hides the soft keyboard of the activity's window.
     */
    fun hideKeyboard(activity: Activity) {
        // With nothing focused, the decor view supplies the window token.
        val token = (activity.currentFocus ?: activity.window.decorView).windowToken
        activity.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(token, 0)
    }
}
