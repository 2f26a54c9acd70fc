/*
 * Drives the app bar's divider line from the scroll position of the content beneath it. The first
 * nested-scroll start is only a hook to capture the scrolling view, find the toolbar and divider,
 * and attach a scroll-change listener. Each later scroll calls refreshDivider, which turns how far
 * the first visible child has risen past a fixed top offset into the divider's alpha and side
 * margins.
 */
package com.coloros.sharescreen.common.base.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.coloros.sharescreen.common.R
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.COUIDividerAppBarLayout

/**
 * CoordinatorLayout 行为：根据滚动位置调整 AppBarLayout 内部分割线的显隐/透明度。
 */
class SecondaryTitleBehavior(
    private val context: Context,
    attrs: AttributeSet?,
) : CoordinatorLayout.Behavior<COUIDividerAppBarLayout>(context, attrs), AbsListView.OnScrollListener {

    // 分割线两段滑动尺寸
    private var lineWidthRange = context.resources.getDimensionPixelOffset(R.dimen.line_width_range_count_height)
    /**
     * Alpha fades in over this many pixels of progress, before any widening starts.
     */
    private var alphaRangeOffset = context.resources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset)
    /**
     * Side inset while the line is narrowest; it shrinks to zero as widthRatio reaches 1.
     */
    private var margin = context.resources.getDimensionPixelOffset(R.dimen.common_margin)

    private var scrollContainer: ViewGroup? = null
    private var visibleChild: View? = null
    private var dividerLine: View? = null
    private var toolbar: COUIToolbar? = null
    private var dividerParams: AppBarLayout.LayoutParams? = null
    /**
     * Window y the first visible item must rise above before the divider shows.
     */
    private var topOffset = 0
    private var dividerHeight = context.resources.getDimensionPixelSize(R.dimen.divider_height)

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: COUIDividerAppBarLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int,
    ): Boolean {
        initBehavior(child, target)
        // Returning false refuses the nested scroll, so this call only serves as a hook for
        // initBehavior.
        return false
    }

    /**
     * 初始化分割线相关视图，并为滚动视图绑定滚动监听。
     */
    private fun initBehavior(
        appbarLayout: COUIDividerAppBarLayout,
        target: View,
    ) {
        scrollContainer = target as? ViewGroup
        // Setup runs once, but repeats on later calls while the toolbar is still not found.
        if (toolbar == null) {
            toolbar = appbarLayout.findViewById(R.id.toolbar)
            dividerLine = appbarLayout.findViewById(com.support.panel.R.id.divider_line)
            dividerParams = dividerLine?.layoutParams as? AppBarLayout.LayoutParams
            // Uses the measured height at the first init, so later app bar height changes do not
            // move the threshold.
            topOffset = appbarLayout.measuredHeight - dividerHeight +
                    context.resources.getDimensionPixelOffset(R.dimen.category_top_padding)
            target.setOnScrollChangeListener {
                    v: View?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int,
                ->
                refreshDivider()
            }
        }
    }

    /**
     *  计算和刷新分割线
     */
    fun refreshDivider() {
        visibleChild = null
        if ((scrollContainer?.childCount ?: 0) > 0) {
            for (i in 0 until (scrollContainer?.childCount ?: 0)) { // 找到第一个可见的子view
                val itemView = scrollContainer?.getChildAt(i)
                if (itemView != null && itemView.visibility == View.VISIBLE) {
                    visibleChild = scrollContainer?.getChildAt(i)
                    break
                }
            }
        }
        // With no visible child, the container's own position is measured.
        if (visibleChild == null) {
            visibleChild = scrollContainer
        }
        visibleChild?.getLocationInWindow(windowLocation)
        val firstItemTop = windowLocation[1]
        // Example: topOffset 200 and a first item at window y 170 give progress 30.
        applyDividerProgress((topOffset- firstItemTop).toFloat())
    }

    private val windowLocation = IntArray(2)

    /** 根据滚动进度应用分割线属性 */
    private fun applyDividerProgress(
        progress: Float,
    ) {
        val alpha = calcAlphaRatio(progress)
        val widthRatio = calcLineWidthRatio(progress)
        dividerLine?.let {
            dividerParams?.let {dv->
                dv.setMargins((margin*(1 - widthRatio)).toInt(), dv.topMargin, (margin*(1 - widthRatio)).toInt(), dv.bottomMargin)
            }
            // Reassigning the layout params makes the view request layout, so the new margins take
            // effect.
            it.layoutParams = dividerParams
            it.alpha = alpha
        }
    }

    /**
     * With alphaRangeOffset 20, progress 10 gives 0.5, progress 30 gives 1, and negative progress
     * gives 0.
     */
    private fun calcAlphaRatio(progress: Float): Float = when {
        progress / alphaRangeOffset > 1 -> 1f
        progress / alphaRangeOffset < 0 -> 0f
        else -> progress / alphaRangeOffset
    }

    /**
     * Widening begins only once alpha is full; with offset 20, lineWidthRange 40 and margin 24,
     * progress 40 gives ratio 0.5 and 12 px margins.
     */
    private fun calcLineWidthRatio(progress: Float): Float = when {
        (progress - alphaRangeOffset) / lineWidthRange > 1 -> 1f
        (progress - alphaRangeOffset) / lineWidthRange < 0 -> 0f
        else -> (progress - alphaRangeOffset) / lineWidthRange
    }

    // region OnScrollListener 回调

    override fun onScroll(
        absListView: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int,
    ) {
        // Updates the divider the same way the scroll-change listener does.
        refreshDivider()
    }

    override fun onScrollStateChanged(
        absListView: AbsListView,
        scrollState: Int,
    ) {
    }
    // endregion
}
