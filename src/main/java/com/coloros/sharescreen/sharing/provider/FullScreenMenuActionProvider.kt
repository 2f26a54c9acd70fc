/*
 * Supplies a custom action view for a menu item with a single fullscreen icon. Clicks on the view
 * are passed to the registered Callback. updateIcon swaps the drawable and records the state in
 * fullScreen, so a recreated view shows the matching icon.
 */
package com.coloros.sharescreen.sharing.provider

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ActionProvider
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.sharing.R

class FullScreenMenuActionProvider(private var context: Context) : ActionProvider(context) {

    /**
     * Kept so that onCreateActionView can restore the icon whenever the view is inflated again.
     */
    var fullScreen = false
    /**
     * Assigned only in onCreateActionView, so calling updateIcon before the view exists throws.
     */
    private lateinit var tagImageView: ImageView
    private var callback: Callback? = null
    /**
     * With no callback registered, a click is ignored.
     */
    private val clickListener = View.OnClickListener {
        callback?.onFullScreenClick()
    }

    fun updateIcon(fullScreen: Boolean) {
        LogUtils.debug("FullScreenMenuActionPro", "setImageIcon: $fullScreen")
        tagImageView.setImageResource(
            if (fullScreen) R.drawable.ic_exit_fullscreen else R.drawable.ic_enter_fullscreen
        )
        this.fullScreen = fullScreen
    }

    override fun onCreateActionView(): View {
        val navLayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val view = LayoutInflater.from(context)
            .inflate(R.layout.preview_menu_action_layout, null)
        view.layoutParams = navLayoutParams

        // The cast fails if action_fullscreen in the layout is not an ImageView.
        tagImageView = view.findViewById<View>(R.id.action_fullscreen) as ImageView

        // For example, with fullScreen true the new view shows ic_exit_fullscreen, and with false
        // it shows ic_enter_fullscreen.
        updateIcon(fullScreen)
        view.setOnClickListener(clickListener)
        return view
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    interface Callback {
        fun onFullScreenClick()
    }

    companion object {
    }
}
