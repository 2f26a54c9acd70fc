/*
 * Keeps one role-switch prompt on screen at a time: a "waiting for the other side" loading dialog,
 * a bottom accept/refuse dialog for an incoming request, or a short toast when the other side
 * declined. Every show method calls release first, then stores its callbacks in the object's
 * fields. refreshDialogs uses those fields to rebuild whichever dialog is still showing, for a new
 * context. Both dialogs get the window type from getLegacyOverlayType before they are shown.
 */
package com.coloros.sharescreen.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.coloros.sharescreen.common.R
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import app.compat2.WindowManagerCompat as WindowCompat
import display.DarkModeUtils
import theme.ThemeHelper

/**
 * The dialogs in these fields hold a Context inside a singleton, which lint reports as a static
 * leak.
 */
@SuppressLint("StaticFieldLeak")
public object RoleSwitchDialogUtil {
    private const val TAG: String = "RoleSwitchDialogUtil"

    private var receiveSwitchDialog: AlertDialog? = null

    private var knownDialog: AlertDialog? = null

    /**
     * Stays null when DialogUtils.buildDialog returns no builder, so isCancelLoadingShowing then
     * reports false.
     */
    private var cancelLoadingDialog: AlertDialog? = null

    /**
     * release does not clear the callbacks or the title, so refreshDialogs can pass them back
     * unchanged.
     */
    private var cancelCallback: (() -> Unit)? = null

    /**
     * Shared by both dialog kinds; whichever show method ran last owns it.
     */
    private var dismissCallback: (() -> Unit)? = null

    private var positiveCallback: (() -> Unit)? = null

    private var negativeCallback: (() -> Unit)? = null

    private var receiveSwitchTitle: String = ""

    public fun showCancelLoadingDialog(
        context: Context,
        funcCancel: (() -> Unit)? = null,
        funcDismiss: (() -> Unit)? = null
    ): Unit {
        LogUtil.debug(TAG, "showCancelLoadingDialog")
        // Closes any earlier dialog before the new callbacks replace the stored ones, so at most
        // one dialog stays referenced.
        release()
        this.cancelCallback = funcCancel
        this.dismissCallback = funcDismiss
        val displayContext = createThemedContext(ConfigUtil.getDisplayContext(context), R.style.DialogTheme)
        val builder = DialogUtils.buildDialog(displayContext, R.string.waiting_for_other_agreement, {
            LogUtil.debug(TAG, "showCancelLoadingDialog dismissed")
            funcDismiss?.invoke()
        }, true, {
            LogUtil.debug(TAG, "showCancelLoadingDialog canceled")
            funcCancel?.invoke()
        })
        // A null builder leaves nothing shown and no dialog stored.
        cancelLoadingDialog = builder?.create()
        cancelLoadingDialog?.let {
            DialogUtils.attachWindowListener(it)
        }
        cancelLoadingDialog?.window?.setType(WindowCompat.getLegacyOverlayType())
        // Taps outside the dialog do not close it; leaving goes through its own cancel or dismiss
        // paths.
        cancelLoadingDialog?.setCanceledOnTouchOutside(false)
        cancelLoadingDialog?.show()
        builder?.c0()
    }

    /**
     * Closes any current dialog and shows only a short toast.
     */
    public fun showKnownDialog(context: Context): Unit {
        LogUtil.debug(TAG, "showKnownDialog")
        release()
        Toast.makeText(context, R.string.switch_role_other_side_disagree, Toast.LENGTH_SHORT).show()
    }

    public fun showReceiveSwitchDialog(
        context: Context,
        titleStr: String,
        positiveCallback: (() -> Unit)?,
        negativeCallback: (() -> Unit)?,
        dismissCallback: (() -> Unit)?
    ): Unit {
        LogUtil.debug(TAG, "showReceiveSwitchDialog")
        // Dismissing an earlier receive dialog here fires its dismiss listener, so its old dismiss
        // callback runs before the new dialog appears.
        release()
        this.receiveSwitchTitle = titleStr
        this.negativeCallback = negativeCallback
        this.positiveCallback = positiveCallback
        this.dismissCallback = dismissCallback
        // Picks the dark or light COUI theme to match the current mode of the given context.
        val themeResId = if (DarkModeUtils.isDarkMode(context)) {
            com.support.appcompat.R.style.Theme_COUI_Main_Dark
        } else {
            com.support.appcompat.R.style.Theme_COUI_Main
        }
        val transContext = ConfigUtil.getDisplayContext(context)
        val builder = COUIAlertDialogBuilder(
            transContext,
            themeResId,
            com.support.dialog.R.style.COUIAlertDialog_Bottom
        )
        builder.setTitle(R.string.receive_other_side_want_watch_screen)
        builder.setPositiveButton(R.string.agree) { _, _ ->
            onReceivePositive(
                positiveCallback
            )
        }
        builder.setNegativeButton(R.string.refuse) { _, _ ->
            onReceiveNegative(
                negativeCallback
            )
        }
        // Also fires when release dismisses this dialog, not only when a button press closes it.
        builder.setOnDismissListener { _ ->
            onReceiveDismissed(
                dismissCallback
            )
        }
        // Back presses cannot close it, so it ends only through a button or release.
        builder.setCancelable(false)

        receiveSwitchDialog = builder.create()
        receiveSwitchDialog?.window?.setType(WindowCompat.getLegacyOverlayType())
        receiveSwitchDialog?.show()
        builder.c0()
    }

    private fun onReceivePositive(cb: (() -> Unit)?): Unit {
        LogUtil.debug(TAG, "showReceiveSwitchDialog PositiveButton")
        cb?.invoke()
    }

    private fun onReceiveNegative(cb: (() -> Unit)?): Unit {
        LogUtil.debug(TAG, "showReceiveSwitchDialog NegativeButton")
        cb?.invoke()
    }

    private fun onReceiveDismissed(cb: (() -> Unit)?): Unit {
        LogUtil.debug(TAG, "showReceiveSwitchDialog dismissed")
        cb?.invoke()
    }

    /**
     * Wraps the context in the given style, then lets ThemeHelper apply its theme to that wrapper
     * before returning it.
     */
    public fun createThemedContext(context: Context, @StyleRes themeResId: Int): Context {
        return ContextThemeWrapper(context, themeResId).also { themeContext ->
            val themeHelper = ThemeHelper.getInstance()
            themeHelper.applyTheme(themeContext)
        }
    }

    /**
     * Dismisses before nulling each field. Callbacks and the title are kept for refreshDialogs.
     */
    public fun release(): Unit {
        LogUtil.debug(TAG, "release")
        knownDialog?.dismiss()
        receiveSwitchDialog?.dismiss()
        cancelLoadingDialog?.dismiss()
        knownDialog = null
        receiveSwitchDialog = null
        cancelLoadingDialog = null
    }

    public fun isCancelLoadingShowing(): Boolean {
        return cancelLoadingDialog?.isShowing == true
    }

    /**
     * Checks the loading dialog first, then the receive dialog, and rebuilds only the first one
     * showing. With nothing showing, it does nothing. Each rebuild passes through release, which
     * closes the old dialog first.
     */
    public fun refreshDialogs(context: Context): Unit {
        when {
            cancelLoadingDialog?.isShowing == true -> showCancelLoadingDialog(
                context,
                cancelCallback,
                dismissCallback
            )

            receiveSwitchDialog?.isShowing == true -> showReceiveSwitchDialog(
                context,
                receiveSwitchTitle,
                positiveCallback,
                negativeCallback,
                dismissCallback
            )

            knownDialog?.isShowing == true -> showKnownDialog(context)
        }
    }
}
