/*
 * Declares the row holder that ContactHistoryListAdapter fills once per inflated row and keeps in
 * the view's tag for reuse.
 */
package com.coloros.sharescreen.connecting.initiator.view.adapter

import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.garberex.appcompat.imageview.COUIRoundImageView
import stats.Contact

class ContactHistoryAdapter protected constructor() :
    ArrayAdapter<Contact>(null, 0) {
    class ViewHolder {
        lateinit var num: TextView
        lateinit var name: TextView
        lateinit var icon: COUIRoundImageView
        lateinit var delView: ImageView
    }
}
