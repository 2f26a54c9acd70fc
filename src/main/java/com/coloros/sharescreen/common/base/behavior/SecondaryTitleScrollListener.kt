/*
 * Forwards each RecyclerView scroll to SecondaryTitleBehavior.refreshDivider, whatever the dx or
 * dy, so the divider tracks the list.
 */
package com.coloros.sharescreen.common.base.behavior

import androidx.recyclerview.widget.RecyclerView

internal class SecondaryTitleScrollListener(
    private val behavior: SecondaryTitleBehavior,
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
    ) {
        behavior.refreshDivider()
    }
}
