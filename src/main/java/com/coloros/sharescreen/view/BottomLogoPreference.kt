/*
 * Preference row whose logo image shows a tooltip when tapped. Each tap dismisses the previous
 * tooltip if it is still showing, shows a new one anchored at the logo, and then recolors its text
 * in a coroutine on the main thread. onBindViewHolder must run before any tap, because it sets
 * logoView and attaches the click listener.
 */
package com.coloros.sharescreen.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.get
import androidx.preference.PreferenceViewHolder
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.garberex.appcompat.preference.COUIPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tooltip.ToolTipPopup

class BottomLogoPreference @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) :
    COUIPreference(context, attrs, defStyleAttr, defStyleRes) {

    private var logoView: ImageView? = null

    private var tooltip: ToolTipPopup? = null

    private fun showTooltip() {
        // Only the last tooltip is tracked, so at most one tooltip opened by this row stays
        // visible.
        if (tooltip?.isShowing == true){
            tooltip?.dismiss()
        }
        val tooltip = ToolTipPopup(context, 1).apply {
            setDismissOnTouchOutside(true)
            setContent(context.resources.getString(R.string.str_support_info))
            showAt(logoView)
        }
        // Recolors the text of the newly shown tooltip
        CoroutineScope(Dispatchers.Main).launch {
            // Dispatchers.Main posts the block, so it runs after the popup has been shown; if the
            // content view is not a ViewGroup or the text view is not found, the color is left
            // unchanged.
            tooltip.contentView?.let {
                (it as? ViewGroup)?.get(0)?.findViewById<TextView>(R.id.popup_menu_text)?.apply {
                    setTextColor(
                        ConfigUtil.getThemeAttrColor(
                            this@BottomLogoPreference.context,
                            R.style.couiPopupMenuTextAppearance,
                            R.attr.couiColorLabelPrimary
                        )
                    )
                }
            }
        }
        // Kept so that the next tap can dismiss it.
        this.tooltip = tooltip
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        LogUtils.debug("BottomLogoPreference", "onBindViewHolder")
        super.onBindViewHolder(holder)
        // The layout must hold an ImageView with id logo_view; the non-null cast throws otherwise.
        logoView = holder.findViewById(R.id.logo_view) as ImageView
        logoView?.setOnClickListener {
            showTooltip()
        }
    }
}
