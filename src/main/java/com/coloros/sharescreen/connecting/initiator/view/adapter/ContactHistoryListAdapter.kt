/*
 * Shows contact suggestions as list rows. replaceItems turns Contact records into Suggestions with
 * avatars, refills the shared itemList and notifies the list. getView binds that list by position
 * and reuses rows through a ViewHolder tag. Delete taps reach the listener saved by setListener.
 */
package com.coloros.sharescreen.connecting.initiator.view.adapter

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.autocomplete.AutoCompleteHelper
import app.autocomplete.SuggestionAdapter
import com.coloros.sharescreen.common.utils.ContactsUtil
import com.coloros.sharescreen.connecting.R
import stats.Contact

/**
 * 联系人搜索结果适配器
 */
class ContactHistoryListAdapter(context: Context, itemList: ArrayList<AutoCompleteHelper.Suggestion>) :
    SuggestionAdapter(context, itemList) {

    companion object {
        /**
         * If no listener has been set, the safe call does nothing; the clicked view is ignored.
         */
        private fun onItemDelete(adapter: ContactHistoryListAdapter, position: Int, v: View) {
            adapter.itemClickListener?.onDeleteClick(position)
        }
    }

    val itemList = itemList

    private var itemClickListener: SuggestionAdapter.DeleteListener? = null

    private val context = context

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val itemPadding: Int = context.resources.getDimensionPixelSize(R.dimen.panel_top_bottom_padding)

    private val itemLayout = R.layout.item_contact_history

    /**
     * Keeps its own reference, which onItemDelete reads for delete taps, while still passing the
     * listener to the superclass.
     */
    override fun setListener(listener: SuggestionAdapter.DeleteListener?) {
        super.setListener(listener)
        itemClickListener = listener
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ContactHistoryAdapter.ViewHolder
        val v: View
        // A new row has its views looked up once and stored as its tag, so a recycled row skips
        // findViewById.
        v = if (convertView == null) {
            val view = inflater.inflate(itemLayout, parent, false)
            holder = ContactHistoryAdapter.ViewHolder()
            holder.num = view.findViewById(R.id.history_item_num)
            holder.name = view.findViewById(R.id.history_item_name)
            holder.delView = view.findViewById(R.id.history_item_delete)
            holder.icon = view.findViewById(R.id.history_item_icon)
            view.tag = holder
            view
        } else {
            val tag = convertView.tag
            holder = tag as ContactHistoryAdapter.ViewHolder
            convertView
        }
        // The first row gets top padding, the last gets bottom padding, and a lone row gets both.
        // Each setPadding call replaces all four sides, so for one item the else branch would
        // overwrite the top padding with the bottom one.
        if (1 == itemList.size && position == 0) {
            v.setPadding(0, itemPadding, 0, itemPadding)
        } else {
            // Reset first, because a recycled row may still carry edge padding from its old
            // position.
            v.setPadding(0, 0, 0, 0)
            if (position == 0) {
                v.setPadding(0, itemPadding, 0, 0)
            }
            if (position == itemList.size - 1) {
                v.setPadding(0, 0, 0, itemPadding)
            }
        }

        holder.num.text = itemList[position].label
        val nameText = holder.name
        // A null or empty summary, meaning no contact name, shows a fixed string instead.
        if (TextUtils.isEmpty(itemList[position].summary))
            nameText.setText(R.string.strange_number)
        else
            nameText.text = itemList[position].summary
        holder.icon.setImageDrawable(itemList[position].icon)
        // The listener is replaced on each bind so it captures the row's current position.
        holder.delView.setOnClickListener { onItemDelete(this, position, it) }

        return v
    }

    fun replaceItems(newList: List<Contact>) {
        itemList.clear()
        newList.forEach {
            val phoneNumber = it.phoneNumber
            val contactName = it.contactName
            val itemAvatar = ContactsUtil.getContactPhoto(context, it.photoUri)
            // Uses the loaded photo if there is one. Otherwise it builds a letter drawable from
            // the name, or from the phone number when the name is empty, keyed by the contact id.
            val bmpIcon: Drawable = itemAvatar?.run { BitmapDrawable(this) }
                ?: run {
                    if (TextUtils.isEmpty(it.contactName)) {
                        ContactsUtil.createLetterDrawable(
                            context, it.phoneNumber, it.contactId.toString()
                        )
                    } else {
                        ContactsUtil.createLetterDrawable(
                            context, it.contactName, it.contactId.toString()
                        )
                    }
                }
            val item = AutoCompleteHelper.Suggestion(
                phoneNumber,
                contactName,
                bmpIcon,
                true
            )

            itemList.add(item)
        }
        notifyDataSetChanged()
    }
}
