/*
 * Shows one share-link entry, chosen by the itemType XML attribute, as an icon and a label that
 * start that item on click. The item is picked once, at construction. If the item is not visible,
 * the view is GONE and the layout is never inflated, so the lateinit icon and name views stay
 * unset. Accepted clicks run the optional callback from setItemClickFunc, record a statistics
 * event and then launch the item.
 */
package com.coloros.sharescreen.connecting.link.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.Debouncer
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.connecting.R
import sharelink.MmsLinkItem
import sharelink.MoreLinkItem
import sharelink.WeChatLinkItem

class LinkItemView(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {

    companion object {
        private const val TAG = "LinkItemView"
    }

    /**
     * Assigned only in init, from the itemType attribute.
     */
    private var item: LinkItem

    /**
     * Optional hook, run before the statistics event and launch on each accepted click.
     */
    private var itemClickFunc: (() -> Unit)? = null

    private lateinit var itemIcon: ImageView

    private lateinit var itemName: TextView

    init {
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.LinkItemView, 0, 0)
        // This is -1 when the attribute is absent, which createItem maps to DefaultLinkItem.
        val itemType = typedArray.getInt(R.styleable.LinkItemView_itemType, -1)
        LogUtil.info(TAG, "constructor() type = $itemType")
        typedArray.recycle()
        item = createItem(itemType)
        updateVisibility()
    }

    /**
     * initViews must run before bindItem, because bindItem uses the lateinit views that initViews
     * assigns.
     */
    private fun updateVisibility() {
        if (item.isVisible()) {
            visibility = VISIBLE
            initViews()
            bindItem()
        } else {
            visibility = GONE
        }
    }

    private fun initViews() {
        // With this view as the non-null root, the inflated children are attached here and the
        // returned view is this FrameLayout itself.
        val view = LayoutInflater.from(context).inflate(R.layout.share_link_item_layout, this)
        itemIcon = view.findViewById(R.id.item_icon)
        itemName = view.findViewById(R.id.item_name)
        setOnClickListener {
            onSwitchClick()
        }
    }

    /**
     * Any value other than 0, 1 or 2, including the -1 default, falls back to DefaultLinkItem,
     * which is never visible.
     */
    private fun createItem(itemType: Int): LinkItem {
        return when (itemType) {
            0 -> MmsLinkItem()
            1 -> WeChatLinkItem()
            2 -> MoreLinkItem()
            else -> DefaultLinkItem()
        }
    }

    private fun onSwitchClick() {
        LogUtil.info(TAG, "onSwitchClick()")
        // A repeat tap is dropped before the callback, statistics or launch run.
        if (Debouncer.isRepeatClick()) return
        itemClickFunc?.invoke()
        StatisticsManager.statisticsLinkShareEntrance("entrance_panel")
        item.launch(context)
    }

    private fun bindItem() {
        itemIcon.setImageDrawable(item.getIcon())
        itemName.text = item.getName()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtil.notice(TAG, "onAttachedToWindow()")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtil.info(TAG, "onDetachedFromWindow()")
    }

    fun setItemClickFunc(func: () -> Unit) {
        itemClickFunc = func
    }
}
