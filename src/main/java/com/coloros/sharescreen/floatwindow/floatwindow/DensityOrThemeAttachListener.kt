/*
 * Once the view it was added to is attached, asks the small float view to check whether to show,
 * then removes itself so this runs once.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import android.view.View

/**
 * DensityOrThemeAttachListener 视图绑定.
 *
 */
internal class DensityOrThemeAttachListener : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            FloatWindowManager.smallView?.verifyToShow()
            FloatWindowManager.smallView?.removeOnAttachStateChangeListener(this)
        }

        override fun onViewDetachedFromWindow(v: View) {
        }
}
