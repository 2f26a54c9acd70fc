/*
 * Shows or hides the soft keyboard for a given view through the system InputMethodManager, which
 * it looks up from the application-wide context.
 */
package com.coloros.sharescreen.common.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.coloros.sharescreen.common.base.BaseApplication

object InputMethodUtil {
    /**
     * hide soft input method
     */
    fun hideSoftInput(view: View): Boolean {
        val inputMethodManager =
            getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Returns false if the service lookup gives null or something that is not an
        // InputMethodManager. Otherwise it returns the manager's own result, with flags set to 0.
        return inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0) ?: false
    }

    /**
     * show soft input method
     */
    fun showSoftInput(view: View): Boolean {
        val inputMethodManager =
            getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        return inputMethodManager?.showSoftInput(view, 0) ?: false
    }

    private fun getContext(): Context = BaseApplication.getInstance()
}
