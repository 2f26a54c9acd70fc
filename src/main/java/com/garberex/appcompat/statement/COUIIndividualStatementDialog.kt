/*
 * Bottom-sheet statement dialog that adapts its layout to the screen. On attach and on every
 * configuration change, applyConfiguration derives two mutually exclusive modes from the smallest
 * screen width and the alternate-layout flag. Compact mode hides the message and button and shows
 * the footer. Narrow-width mode picks the button width from one of two dimensions. The two flags
 * record the last applied mode, so views are touched only when a mode flips. The lateinit views
 * must be assigned before attachment, or the first call throws
 * UninitializedPropertyAccessException.
 */
package com.garberex.appcompat.statement

import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.support.statement.R
import util.ConfigurationUtils

/**
 * Statement presentation Dialog.
 */
open class COUIIndividualStatementDialog protected constructor() : COUIBottomSheetDialog(null, 0) {

    private lateinit var messageView: TextView
    private lateinit var button: COUIButton
    private lateinit var footerLayout: LinearLayout

    /**
     * Starts false, so the first call changes the views only if compact mode applies; otherwise
     * the inflated visibilities stay as they are.
     */
    private var isCompact: Boolean = false
    /**
     * Starts false, so on a non-narrow screen the button keeps its inflated width until the mode
     * flips at least once.
     */
    private var isNarrowWidth: Boolean = false

    companion object {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyConfiguration(newConfig)
    }

    private fun setCompactMode(compact: Boolean) {
        messageView.visibility = if (compact) View.GONE else View.VISIBLE
        button.visibility = if (compact) View.GONE else View.VISIBLE
        footerLayout.visibility = if (compact) View.VISIBLE else View.GONE
    }

    private fun applyConfiguration(configuration: Configuration) {
        // Example: smallestScreenWidthDp 360 without the alternate layout gives compact; 360 with
        // it gives narrow width; 600 gives neither.
        val compactMode = isSmallScreen(configuration) && !ConfigurationUtils.isAlternateLayout(configuration)
        if (isCompact != compactMode) {
            isCompact = compactMode
            setCompactMode(isCompact)
        }
        val narrowWidthMode =
            isSmallScreen(configuration) && ConfigurationUtils.isAlternateLayout(configuration)
        if (isNarrowWidth != narrowWidthMode) {
            isNarrowWidth = narrowWidthMode
            val layoutParams = button.layoutParams
            layoutParams.width = if (isNarrowWidth) {
                val buttonWidth = button.context.resources
                    .getDimensionPixelOffset(R.dimen.coui_component_statement_button_width)
                buttonWidth
            } else {
                val largeButtonWidth = button.context.resources
                    .getDimensionPixelOffset(R.dimen.coui_component_statement_large_button_width)
                largeButtonWidth
            }
            // Reassigning the params, rather than only mutating them, makes the button request a
            // new layout.
            button.layoutParams = layoutParams
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val configuration = context.resources.configuration
        applyConfiguration(configuration)
    }

    private fun isSmallScreen(configuration: Configuration): Boolean {
        // The threshold is in dp, so the result follows the device's smallest width, not the
        // current orientation.
        return configuration.smallestScreenWidthDp < 480
    }

}
