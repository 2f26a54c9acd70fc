/*
 * Shows one line of text in a popup beside an anchor view. The text view sits in a frame inside an
 * outer frame, and the popup wraps its content on a transparent background. setContent replaces
 * the text, setDismissOnTouchOutside switches outside-touch dismissal and focus together, and
 * showAt places the popup against the anchor.
 */
package tooltip

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.coloros.sharescreen.R

/**
 * A small popup holding one line of text next to an anchor view. [position] 1 shows it above the
 * anchor, any other value below it.
 */
class ToolTipPopup(context: Context, private val position: Int) : PopupWindow(context) {

    private val textView = TextView(context).apply { id = R.id.popup_menu_text }

    init {
        val box = FrameLayout(context)
        box.addView(textView)
        contentView = FrameLayout(context).apply { addView(box) }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setDismissOnTouchOutside(dismiss: Boolean) {
        // With dismiss false the popup neither closes on outside touches nor takes focus; with
        // true it does both.
        isOutsideTouchable = dismiss
        isFocusable = dismiss
    }

    fun setContent(text: CharSequence) {
        textView.text = text
    }

    fun showAt(anchor: View?) {
        // A null anchor shows nothing.
        anchor ?: return
        if (position == 1) {
            // The content is measured first because its measured height is needed before the popup
            // has ever been laid out.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            // showAsDropDown puts the popup's top at the anchor's bottom, so moving up by both
            // heights puts its bottom at the anchor's top; an anchor of 48 px and a popup of 30 px
            // give -78.
            showAsDropDown(anchor, 0, -(anchor.height + contentView.measuredHeight))
        } else {
            showAsDropDown(anchor)
        }
    }
}
