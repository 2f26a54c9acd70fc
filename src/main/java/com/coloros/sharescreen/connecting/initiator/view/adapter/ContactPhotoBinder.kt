/*
 * Sets a loaded bitmap on a row's icon when run; a null bitmap leaves the current icon unchanged.
 */
package com.coloros.sharescreen.connecting.initiator.view.adapter

import android.graphics.Bitmap

internal class ContactPhotoBinder(
    val photoBitmap: Bitmap?,
    val viewHolder: ContactHistoryAdapter.ViewHolder,
    val adapter: ContactHistoryAdapter?,
    val position: Int
) : Runnable {
    override fun run() {
        photoBitmap?.run { viewHolder.icon.setImageBitmap(this) }
    }
}
