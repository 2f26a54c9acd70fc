/*
 * Dismisses an AlertDialog or a COUI bottom sheet only while it is showing, so a hidden dialog is
 * left alone.
 */
package com.coloros.sharescreen.common.extensions

import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialog

fun AlertDialog.dismissWhenShowing() {
    if (isShowing) {
        dismiss()
    }
}

fun COUIBottomSheetDialog.dismissWhenShowing() {
    if (isShowing) {
        dismiss()
    }
}
