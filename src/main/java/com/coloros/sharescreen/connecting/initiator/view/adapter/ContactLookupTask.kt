package com.coloros.sharescreen.connecting.initiator.view.adapter

import com.coloros.sharescreen.common.utils.ContactsUtil

/**
 * Carries the adapter, row position and holder, but run reads none of them.
 */
internal class ContactLookupTask(
    val adapter: ContactHistoryAdapter?,
    val position: Int,
    val viewHolder: ContactHistoryAdapter.ViewHolder
) : Runnable {
    override fun run() {
        ContactsUtil
        // No adapter is available to resolve the contact, so the lookup always fails.
        throw NullPointerException()
    }
}
