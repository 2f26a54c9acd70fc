/*
 * Shows a list of text segments in a RecyclerView, with one TextView row per segment. When a new
 * list is submitted, DiffCallback decides which rows change. Each row is inflated from a layout
 * whose root is cast straight to TextView.
 */
package com.garberex.appcompat.opensource

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.support.component.R

internal class COUIOpenSourceStatementAdapter :
    ListAdapter<StatementSegment, COUIOpenSourceStatementAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with a null parent leaves the view without layout params, so they are set here
        // to fill the width and wrap the height.
        val view = View.inflate(
            parent.context,
            R.layout.coui_component_opensource_statement_article_body,
            null
        ).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = getItem(position).content
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This throws ClassCastException if the layout's root view is not a TextView.
         */
        val textView: TextView = itemView as TextView
    }

    class TimeConsumingOperationOnMainThreadException : RuntimeException(
        "The method loadText is time consuming, " +
            "can not call this method on main thread"
    )

    companion object
}
