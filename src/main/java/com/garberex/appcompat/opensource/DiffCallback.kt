/*
 * Tells ListAdapter how to compare segments: by whole data-class equality for identity, and by
 * text alone for contents.
 */
package com.garberex.appcompat.opensource

import androidx.recyclerview.widget.DiffUtil

internal class DiffCallback : DiffUtil.ItemCallback<StatementSegment>() {
    override fun areContentsTheSame(
        oldItem: StatementSegment,
        newItem: StatementSegment
    ): Boolean {
        return oldItem.content == newItem.content
    }

    override fun areItemsTheSame(
        oldItem: StatementSegment,
        newItem: StatementSegment
    ): Boolean {
        // Data-class equality compares both content and id, so a segment whose text changes counts
        // as a removal plus an insertion.
        return oldItem == newItem
    }
}
