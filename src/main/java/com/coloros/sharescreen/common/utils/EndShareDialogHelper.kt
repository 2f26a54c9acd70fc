package com.coloros.sharescreen.common.utils

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.extensions.dismissWhenShowing
import com.coloros.sharescreen.common.key.HomeKeyObserver
import app.compat2.WindowManagerCompat
import display.DarkModeUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

/**
 * The end share dialog helper class
 */
object EndShareDialogHelper {

    private const val TAG = "EndShareDialogHelper"

    /**
     * the currentDialog instance
     */
    private var currentDialog: AlertDialog? = null
    /**
     * the home key observer instance
     */
    private var homeKeyObserver: HomeKeyObserver? = null

    /**
     * show end share dialog
     * @param context the context instance
     * @param onNegative the negative click callback
     * @param onEnd the neutral click callback
     * @param overlay whether to show in overlay mode
     *
     * @return AlertDialog the currentDialog instance
     */
    fun showEndShareDialog(
        context: Context,
        onNegative: (() -> Unit)? = null,
        onEnd: (() -> Unit)? = null,
        overlay: Boolean = true
    ): AlertDialog? {
        val styleResId = if (DarkModeUtils.isDarkMode(context)) {
            com.support.appcompat.R.style.Theme_COUI_Main_Dark
        } else {
            com.support.appcompat.R.style.Theme_COUI_Main
        }
        // In overlay mode, the display context from ConfigUtil is themed instead of the caller's
        // context.
        val themedContext = RoleSwitchDialogUtil.createThemedContext(
            if (overlay) ConfigUtil.getDisplayContext(context) else context,
            R.style.DialogTheme)
        val builder = COUIAlertDialogBuilder(themedContext, styleResId,
                com.support.dialog.R.style.COUIAlertDialog_Bottom).apply {
            // The cancel button exists only when onNegative is given. The stop button is always
            // added.
            onNegative?.let {
                setNegativeButton(R.string.button_cancel) { dialog, which ->
                    onNegative.invoke()
                }
            }
            setNeutralButton(R.string.stop_share) { dialog, which -> onEnd?.invoke() }
            setTitle(R.string.end_screen_share)
            // Back or an outside tap may dismiss the dialog without calling either callback.
            setCancelable(true)
        }
        currentDialog = builder.create().apply {
            if (overlay) {
                // The window type is set before show(), because it must be in place before the
                // window is added.
                window?.setType(WindowManagerCompat.getLegacyOverlayType())
            }
        }
        // The observer is registered before showing, so a home press dismisses the dialog through
        // release().
        registerHomeKeyObserver(context)
        currentDialog?.show()
        builder.c0()
        return currentDialog
    }

    /**
     * register the home key observer
     * @param context the Context instance
     */
    private fun registerHomeKeyObserver(context: Context) {
        homeKeyObserver?.unregister()
        homeKeyObserver = HomeKeyObserver(context).also { homeKey ->
            homeKey.setListener(EndShareHomeKeyListener())
            homeKey.register()
        }
    }

    /**
     * HomeKeyListener subclass to monitor long-pressing home key or
     * press home key events to dismiss the currentDialog
     */
    private class EndShareHomeKeyListener : HomeKeyObserver.HomeKeyListener {
        override fun onHomeKeyPressed() {
            LogUtil.debug(TAG, "onHomeKeyPressed()")
            release()
        }

        override fun onHomeKeyLongPressed() {
            LogUtil.debug(TAG, "onHomeKeyLongPressed()")
            release()
        }
    }

    /**
     * Dismiss the currentDialog instance and cleanup resources in a safe manner.
     */
    fun release() {
        // Every step is null-checked and the fields are cleared, so repeated calls are harmless.
        LogUtil.debug(TAG, "release")
        currentDialog?.dismissWhenShowing()
        currentDialog = null
        homeKeyObserver?.unregister()
        homeKeyObserver = null
    }

    /**
     * show stop share
     * @param context the Context instance
     * @param confirmAction The confirmed callback
     * @param @StringRes subTitleResId The description of the message
     * @param @StringRes titleResId The description of the title
     *
     * @return AlertDialog the currentDialog instance
     */
    fun showConfirmDialog(
        context: Context, confirmAction: (() -> Unit)?, @StringRes subTitleResId: Int?,
        @StringRes titleResId: Int?
    ): AlertDialog? {
        val styleResId = if (DarkModeUtils.isDarkMode(context)) {
            com.support.appcompat.R.style.Theme_COUI_Main_Dark
        } else {
            com.support.appcompat.R.style.Theme_COUI_Main
        }
        // Unlike showEndShareDialog, this one has no overlay window type and uses the given
        // context directly.
        val themedContext = RoleSwitchDialogUtil.createThemedContext(context, R.style.DialogTheme)
        val builder = COUIAlertDialogBuilder(themedContext, styleResId,
                com.support.dialog.R.style.COUIAlertDialog_Bottom).apply {
            setNeutralButton(
                R.string.stop_share,
            ) { _, _ -> confirmAction?.invoke() }
            // A null listener still lets the negative button close the dialog.
            setNegativeButton(com.support.preference.R.string.dialog_cancel, null)
            // Message and title are applied only when their resource ids are non-null.
            subTitleResId?.let { setMessage(it) }
            titleResId?.let { setTitle(it) }
            setCancelable(true)
        }
        // show() creates the dialog and shows it in one step. The home key then dismisses it
        // through release().
        currentDialog = builder.show()
        registerHomeKeyObserver(context)
        return currentDialog
    }

    /**
     * get the currentDialog is show
     *
     * @return boolean the result if the currentDialog is show
     */
    fun isShowing(): Boolean {
        // Returns false after release(), since currentDialog is cleared there.
        return currentDialog?.isShowing ?: false
    }
}
