package autocomplete

import android.content.Context
import android.view.View
import android.widget.BaseAdapter
import android.widget.ListAdapter
import android.widget.ListPopupWindow
import app.autocomplete.AutoCompleteHelper.Suggestion
import app.autocomplete.SuggestionAdapter

/**
 * Drop-down list of suggestions under an input field, shown through a [SuggestionAdapter].
 * [isTextFromSelection] tells the text watcher that the field's text came from a picked item;
 * the list is as wide as the anchor less [setWidthOffset].
 */
class SuggestionPopup(context: Context) : ListPopupWindow(context) {

    private var listAdapter: BaseAdapter? = null
    private var widthOffset = 0
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var paddingBottom = 0

    var isTextFromSelection = false

    var items: MutableList<Suggestion> = ArrayList()
        set(value) {
            field = value
            (listAdapter as? SuggestionAdapter)?.items = value
        }

    init {
        setAdapter(SuggestionAdapter(context, items))
    }

    override fun setAdapter(adapter: ListAdapter?) {
        super.setAdapter(adapter)
        listAdapter = adapter as? BaseAdapter
        (adapter as? SuggestionAdapter)?.let { items = it.items }
    }

    fun setWidthOffset(offset: Int) {
        widthOffset = offset
    }

    fun setListPadding(left: Int, top: Int, right: Int, bottom: Int) {
        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = bottom
        listView?.setPadding(left, top, right, bottom)
    }

    fun notifyDataSetChanged() {
        listAdapter?.notifyDataSetChanged()
    }

    fun show(anchor: View?) {
        anchor ?: return
        anchorView = anchor
        width = anchor.width - widthOffset
        show()
        listView?.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /** Lays the shown list out again against [anchor]; [animate] is kept for the callers' form. */
    fun refresh(anchor: View?, animate: Boolean) {
        if (isShowing) {
            show(anchor)
        }
    }
}
