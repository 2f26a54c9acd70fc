/*
 * Builds and shows COUI-styled alert dialogs for the app, and ties a progress animation in a
 * dialog to its window's attachment. Each method that builds a dialog first returns null, building
 * nothing, when its context is null or is an Activity that isActivityRunning() reports as not
 * running. The show* methods display the dialog and return it. buildDialog and
 * buildCancelableDialog instead return an unshown object, so callers can add to it and show it
 * themselves. Cancel and dismiss events pass through small handler methods that only invoke the
 * optional lambdas the caller gave.
 */
package com.coloros.sharescreen.common.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.dialog.COUISecurityAlertDialogBuilder
import com.oplus.anim.EffectiveAnimationView
import com.support.dialog.R

object DialogUtils {

    /**
     * Starts the progress animation when the dialog window is attached and stops it when detached.
     */
    fun attachWindowListener(dialog: AlertDialog?) {
        // Nothing is registered when the dialog, its window or its decor view is null. The
        // progress view is looked up on each callback rather than once, so it only has to exist in
        // the decor view by the time the window attaches. If the view is absent, the ?. call skips
        // it and the callback does nothing.
        dialog?.window?.decorView?.let { decorView ->
            decorView.viewTreeObserver?.addOnWindowAttachListener(
                    object : ViewTreeObserver.OnWindowAttachListener {
                        override fun onWindowAttached() {
                            decorView.findViewById<EffectiveAnimationView>(R.id.progress)?.playAnimation()
                        }

                        override fun onWindowDetached() {
                            decorView.findViewById<EffectiveAnimationView>(R.id.progress)?.cancelAnimation()
                        }
                    },
            )
        }
    }

    /**
     * Shows a bottom dialog with cancel and ok buttons.
     */
    fun showBottomAlertDialog(
        activity: Activity?,
        @StringRes titleRes: Int,
        view: View,
        listener: DialogInterface.OnClickListener?,
    ): AlertDialog? {
        // Both a null activity and a non-running one give null, so callers must handle a dialog
        // that was never shown.
        if (activity == null) {
            return null
        }
        if (!activity.isActivityRunning()) {
            return null
        }
        // Cancel gets a null listener, so tapping it only closes the dialog, and the caller's
        // listener hears only the OK button. show() both displays and returns the dialog.
        return COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Bottom)
            .setTitle(titleRes)
            .setView(view)
            .setNegativeButton(com.support.preference.R.string.dialog_cancel, null)
            .setPositiveButton(com.support.preference.R.string.dialog_ok, listener)
            .show()
    }

    /**
     * Shows a non-cancelable dialog with a single positive button.
     */
    fun showPositiveDialog(
        context: Context?,
        titleResId: Int,
        buttonResId: Int? = null,
        listener: DialogInterface.OnClickListener? = null,
    ): AlertDialog? {
        if (context == null) {
            return null
        }
        // Only an Activity context is checked for running state; any other kind of context passes
        // straight through.
        if (context is Activity && !context.isActivityRunning()) {
            return null
        }

        // The dark COUI main theme is used when k1.a_2.a(context) returns true, and the regular
        // one otherwise.
        val theme =
            if (k1.a_2.a(context)
            ) {
                com.support.appcompat.R.style.Theme_COUI_Main_Dark
            } else {
                com.support.appcompat.R.style.Theme_COUI_Main
            }
        // The dialog is built from the object d0 returns for the context, the chosen theme and the
        // dialog style, not from the raw context. i2.a_2.h().a() is handed that same object before
        // the builder is created.
        val wrapper =
            COUIAlertDialogBuilder.d0(
                context,
                theme,
                R.style.COUIAlertDialog,
            )
        i2.a_2.h().a(wrapper)
        val builder = COUIAlertDialogBuilder(wrapper).setTitle(titleResId)
        // Without a button text id, the button falls back to the known string. The listener is
        // attached either way and may be null.
        if (buttonResId != null) {
            builder.setPositiveButton(buttonResId, listener)
        } else {
            builder.setPositiveButton(com.coloros.sharescreen.common.R.string.known, listener)
        }
        // Not cancelable, so back presses and outside taps leave the dialog open and only the
        // button closes it.
        builder.setCancelable(false)
        return builder.show()
    }

    fun showListDialog(
        activity: Activity?,
        titleRes: Int,
        messageRes: Int,
        itemsRes: Int,
        cancelListener: DialogInterface.OnCancelListener?,
        listener: DialogInterface.OnClickListener?,
    ): AlertDialog? {
        if (activity == null) {
            return null
        }
        if (!activity.isActivityRunning()) {
            return null
        }
        // Three style ids, all the same, are handed to m1.a_2 along with the item strings read
        // from itemsRes.
        val messageTextAppearances =
            intArrayOf(
                com.coloros.sharescreen.common.R.style.VerticalButStyle,
                com.coloros.sharescreen.common.R.style.VerticalButStyle,
                com.coloros.sharescreen.common.R.style.VerticalButStyle,
            )
        val resources = activity.resources
        val builder = COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_List_Bottom)
        val title = resources.getString(titleRes)
        val msg = resources.getString(messageRes)
        builder.setTitle(title)
        builder.setMessage(msg)
        // A cancel by back press or outside tap is routed to onCancelNoop together with
        // cancelListener.
        builder.setOnCancelListener { di -> onCancelNoop(cancelListener, di) }
        // Item taps reach listener with the tapped position as its which argument, as
        // AlertDialog.Builder.setAdapter passes it.
        builder.setAdapter(
            m1.a_2(
                activity,
                activity.resources.getStringArray(itemsRes),
                messageTextAppearances,
            ),
            listener,
        )
        return builder.show()
    }

    /**
     * Handles onCancel for list dialog
     */
    private fun onCancelNoop(listener: DialogInterface.OnCancelListener?, di: DialogInterface) {
        // do nothing.
    }

    /**
     * Creates the dialog builder.
     */
    fun buildDialog(
        context: Context?,
        titleRes: Int,
        dismissCallback: (() -> Unit)? = null,
        hasCancelBtn: Boolean = false,
        cancelCallback: (() -> Unit)? = null,
    ): COUIAlertDialogBuilder? {
        if (context == null) {
            return null
        }
        if (context is Activity && !context.isActivityRunning()) {
            return null
        }
        // With hasCancelBtn, the only button carries the cancel label but sits in the positive
        // slot. Tapping it runs cancelCallback and then dismisses. A back-press cancel also runs
        // cancelCallback, through onCancelCallback. Either way the dismiss that follows runs
        // dismissCallback, so cancelCallback fires before dismissCallback.
        if (hasCancelBtn) {
            return COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Bottom).apply {
                setTitle(titleRes)
                setOnCancelListener { di -> onCancelCallback(cancelCallback, di) }
                setPositiveButton(com.coloros.sharescreen.common.R.string.button_cancel) { di, _ ->
                    cancelCallback?.invoke()
                    di.dismiss()
                }
                setOnDismissListener { di -> onDismissCallback(dismissCallback, di) }
            }
        } else {
            // Without hasCancelBtn, no button or cancel listener is set. The caller adds buttons
            // to the returned builder and must call show() itself.
            return COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Bottom).apply {
                setTitle(titleRes)
                setOnDismissListener { di -> onDismissCallback(dismissCallback, di) }
            }
        }
    }

    /**
     * Handles onCancel for dialog.
     */
    fun onCancelCallback(cancelCallback: (() -> Unit)?, dialog: DialogInterface) {
        // invoke cancel callback
        cancelCallback?.invoke()
    }

    /**
     * Handles onDismiss for dialog.
     */
    fun onDismissCallback(dismissCallback: (() -> Unit)?, dialog: DialogInterface) {
        // invoke dismiss callback
        dismissCallback?.invoke()
    }

    /**
     * Builds cancelable dialog.
     */
    fun buildCancelableDialog(
        context: Context?,
        titleRes: Int,
        dismissCallback: (() -> Unit)?,
    ): l1.d? {
        if (context == null) {
            return null
        }
        if (context is Activity && !context.isActivityRunning()) {
            return null
        }
        // The l1.d instance is returned unshown, after g gets the title and i gets a lambda that
        // forwards to onProgressDismiss.
        val dialog = l1.d(context)
        dialog.g(titleRes)
        dialog.i { di ->
            onProgressDismiss(dismissCallback, di)
        }
        return dialog
    }

    /**
     * Handles onDismiss for progress dialog.
     */
    private fun onProgressDismiss(dismissCallback: (() -> Unit)?, dialog: DialogInterface) {
        // invoke dismiss callback
        dismissCallback?.invoke()
    }

    /**
     * 安全提示弹框
     */
    fun showSecurityAlertDialog(
        activity: Activity,
        titleRes: Int,
        @StringRes messageRes: Int,
        listener: COUISecurityAlertDialogBuilder.g_2?,
    ): AlertDialog? {
        // activity is non-null here, so only its running state is checked.
        if (!activity.isActivityRunning()) {
            return null
        }
        // The builder gets the context that RoleSwitchDialogUtil.createThemedContext returns for
        // DialogTheme, not the activity itself, and all setters run inside apply before show().
        return COUISecurityAlertDialogBuilder(
            RoleSwitchDialogUtil.createThemedContext(
                activity,
                com.coloros.sharescreen.common.R.style.DialogTheme,
            ),
        )
            .apply {
                r0(false)
                setTitle(titleRes)
                setMessage(messageRes)
                s0(true)
                t0(com.coloros.sharescreen.common.R.string.button_cancel)
                x0(com.coloros.sharescreen.common.R.string.sure)
                w0(listener)
            }.show()
    }
}
