/*
 * A ClickableSpan that passes taps to an optional LinkClickListener; with no listener set, a click
 * does nothing.
 */
package spans

import android.text.style.ClickableSpan
import android.view.View

open class LinkClickSpan : ClickableSpan() {

    var listener: LinkClickListener? = null

    interface LinkClickListener {
        fun onLinkClick()
    }

    fun setLinkClickListener(listener: LinkClickListener) {
        this.listener = listener
    }

    override fun onClick(view: View) {
        listener?.onLinkClick()
    }
}
