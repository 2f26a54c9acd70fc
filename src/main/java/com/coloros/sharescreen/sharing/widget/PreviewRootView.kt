/*
 * Lays out children in three vertical bands (top, bottom, then a center band that fills the space
 * left between them), using its own LayoutParams that store each child's computed position and
 * size. A call to requestLayout marks the hierarchy dirty, so the next onMeasure re-sorts children
 * into top, bottom and center order before measuring them, so that center children see the final
 * top and bottom heights. onMeasure then ends by calling positionChildren, which writes x, y,
 * exactWidth and exactHeight into each child's params, and onLayout only places children at those
 * stored values. Ids in fullscreenChildIds mark children that are centered on the whole view, and
 * that list survives instance-state save and restore.
 */
package com.coloros.sharescreen.sharing.widget

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import app.compat2.BuildVersion
import com.coloros.sharescreen.common.utils.AudioStateUtil
import com.coloros.sharescreen.sharing.R
import com.google.android.material.appbar.COUIDividerAppBarLayout
import kotlin.math.min

class PreviewRootView(context: Context, attributeSet: AttributeSet)
    : FrameLayout(context, attributeSet) {

    companion object {
    }

    /**
     * Set by requestLayout and cleared by onMeasure after sortChildren, so the sort runs at most
     * once per layout request.
     */
    var dirtyHierarchy = false
    /**
     * Each band height is reset at the start of onMeasure and holds the tallest measured child in
     * that band plus its top and bottom margins.
     */
    var topChildHeight = 0
    var bottomChildHeight = 0
    var centerChildHeight = 0

    /**
     * Ids of children that are measured with an AT_MOST spec and centered on the whole view,
     * ignoring gravity, padding and margins.
     */
    val fullscreenChildIds: MutableList<Int> = mutableListOf()
    /**
     * Filled only by sortChildren, so it can lag behind the real child list until the next
     * onMeasure that follows a requestLayout.
     */
    private val sortedChildViews = mutableListOf<View>()

    lateinit var contentLayout: PreviewContentView
    lateinit var titleLayout: COUIDividerAppBarLayout
    lateinit var bottomBarLayout: ViewGroup

    /**
     * Fills in x, y, exactWidth and exactHeight only when the params are locked, so unlocked
     * children keep whatever values they had before. For example, with measuredWidth 1080, no
     * padding or margins and exactWidth 400, CENTER_HORIZONTAL gives x = (1080 - 400) / 2 = 340.
     */
    private fun layoutChild(view: View, areaTop: Int, areaBottom: Int) {
        val layoutParams = view.layoutParams as LayoutParams
        if (layoutParams.locked) {
            layoutParams.exactWidth = view.measuredWidth
            layoutParams.exactHeight = view.measuredHeight
            var i: Int = layoutParams.gravity
            // A gravity of -1 stands for "unset" and falls back to start and top; resolving it
            // against layoutDirection turns START into LEFT or RIGHT for the switch below.
            if (i == -1) i = Gravity.START or Gravity.TOP
            i = Gravity.getAbsoluteGravity(i, layoutDirection)
            var position = 0
            if (layoutParams.fullscreen) {
                // Fullscreen children are centered on the full measured size, so padding, margins
                // and the band limits are all ignored.
                position = (measuredWidth - layoutParams.exactWidth) / 2
            } else {
                when (i and Gravity.HORIZONTAL_GRAVITY_MASK) {
                    Gravity.CENTER_HORIZONTAL -> {
                        position = (paddingLeft
                                + (measuredWidth - paddingRight - paddingLeft
                                - layoutParams.exactWidth) / 2
                                + layoutParams.leftMargin - layoutParams.rightMargin)
                    }
                    Gravity.LEFT -> {
                        position = paddingLeft + layoutParams.leftMargin
                    }
                    Gravity.RIGHT -> {
                        position = measuredWidth - paddingRight - layoutParams.rightMargin -
                                layoutParams.exactWidth
                    }
                    else -> {
                        position = paddingLeft + layoutParams.leftMargin
                    }
                }
            }
            layoutParams.x = position
            if (layoutParams.fullscreen) {
                position = (measuredHeight - layoutParams.exactHeight) / 2
            } else {
                when (i and Gravity.VERTICAL_GRAVITY_MASK) {
                    Gravity.BOTTOM -> {
                        position = areaBottom - layoutParams.bottomMargin - layoutParams.exactHeight
                    }
                    Gravity.CENTER_VERTICAL -> {
                        // With areaTop 200, areaBottom 1800 and exactHeight 600, y = 200 + (1600 -
                        // 600) / 2 = 700, then shifted by the margin difference.
                        position = (areaTop
                                + (areaBottom - areaTop - layoutParams.exactHeight) / 2
                                + layoutParams.topMargin - layoutParams.bottomMargin)
                    }
                    Gravity.TOP -> {
                        position = areaTop + layoutParams.topMargin
                    }
                    else -> {
                        position = areaTop + layoutParams.topMargin
                    }
                }
            }
            layoutParams.y = position
        }
    }

    override fun addView(view: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(view, index, params)
        view?.let {
            // Marks the child fullscreen as it is added if its id is already listed, so it holds
            // before the next re-sort. sortChildren later sets the flag again from the list, but
            // children with NO_ID keep whatever flag they have.
            if (it.id != View.NO_ID && fullscreenChildIds.contains(it.id) && params is LayoutParams) {
                params.fullscreen = true
            }
        }
    }

    override fun addViewInLayout(view: View?, index: Int, params: ViewGroup.LayoutParams?): Boolean {
        val result = super.addViewInLayout(view, index, params)
        view?.let {
            if (it.id != View.NO_ID && fullscreenChildIds.contains(it.id) && params is LayoutParams) {
                params.fullscreen = true
            }
        }
        return result
    }

    /**
     * Gives each band's children their vertical area and lets layoutChild compute the final
     * coordinates. Center children get the space between the top band and the bottom band.
     */
    private fun positionChildren() {
        for (view in sortedChildViews) {
            val layoutParams = view.layoutParams as LayoutParams
            var gravity = layoutParams.gravity
            if (gravity == -1) {
                gravity = Gravity.START or Gravity.TOP
            }
            val bottom = measuredHeight
            when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.TOP -> {
                    layoutChild(view, paddingTop, paddingBottom)
                }
                Gravity.BOTTOM -> {
                    // For a 2000 px view with no padding or margins and a 200 px child, the area
                    // runs from 1800 to 2000, so layoutChild puts the child at y = 1800.
                    val y = bottom - paddingBottom - layoutParams.bottomMargin -
                            view.measuredHeight - layoutParams.topMargin
                    layoutChild(view, y, bottom - paddingBottom)
                }
                Gravity.CENTER_VERTICAL -> {
                    layoutChild(view, paddingTop + topChildHeight,
                            bottom - paddingBottom - bottomChildHeight)
                }
            }
        }
    }

    /**
     * otherHeight is space already taken by other bands. For example, a 2000 px spec with top 150
     * and bottom 250 lets a WRAP_CONTENT center child have at most 1600 px under an EXACTLY or
     * AT_MOST parent spec.
     */
    private fun getVerticalMeasureSpec(heightMeasureSpec: Int, layoutParams: LayoutParams,
                                       otherHeight: Int = 0): Int {
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        return when {
            layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT -> {
                // MATCH_PARENT is checked before fullscreen and always gets an EXACTLY spec of the
                // space inside padding and margins, clamped at zero. For example, 2000 px with 10
                // px margins gives 1980 px.
                View.MeasureSpec.makeMeasureSpec(Math.max(0, height - paddingTop - paddingBottom -
                        layoutParams.topMargin - layoutParams.bottomMargin),
                        View.MeasureSpec.EXACTLY)
            }
            layoutParams.fullscreen -> {
                // Fullscreen children get AT_MOST the whole spec size, or their stored exactHeight
                // when exactSize is set, so padding and margins play no part.
                View.MeasureSpec.makeMeasureSpec(
                        if (layoutParams.exactSize) layoutParams.exactHeight else height,
                        View.MeasureSpec.AT_MOST)
            }
            else -> {
                getChildMeasureSpec(heightMeasureSpec,
                        paddingTop + paddingBottom + layoutParams.topMargin +
                                layoutParams.bottomMargin + otherHeight,
                        if (layoutParams.exactSize) layoutParams.exactHeight else layoutParams.height)
            }
        }
    }

    private fun getHorizontalMeasureSpec(widthMeasureSpec: Int, layoutParams: LayoutParams,
                                         otherWidth: Int = 0): Int {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        return when {
            layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT -> {
                View.MeasureSpec.makeMeasureSpec(Math.max(0, width - paddingLeft - paddingRight -
                        layoutParams.leftMargin - layoutParams.rightMargin),
                        View.MeasureSpec.EXACTLY)
            }
            layoutParams.fullscreen -> {
                View.MeasureSpec.makeMeasureSpec(
                        if (layoutParams.exactSize) layoutParams.exactWidth else width,
                        View.MeasureSpec.AT_MOST)
            }
            else -> {
                getChildMeasureSpec(widthMeasureSpec,
                        paddingLeft + paddingRight + layoutParams.leftMargin +
                                layoutParams.rightMargin + otherWidth,
                        if (layoutParams.exactSize) layoutParams.exactWidth else layoutParams.width)
            }
        }
    }

    /**
     * Rebuilds sortedChildViews in top, bottom, center order and re-syncs each identified child's
     * fullscreen flag with fullscreenChildIds. A child whose vertical gravity is not TOP,
     * CENTER_VERTICAL or BOTTOM joins no band, so it is neither measured nor positioned.
     */
    private fun sortChildren() {
        val topChildren = mutableListOf<View>()
        val centerChildren = mutableListOf<View>()
        val bottomChildren = mutableListOf<View>()
        sortedChildViews.clear()

        repeat(childCount) { index ->
            val child = getChildAt(index)
            val layoutParams = child.layoutParams as LayoutParams
            var gravity = layoutParams.gravity
            if (gravity == -1) {
                gravity = Gravity.START or Gravity.TOP
            }
            if (child.id != NO_ID) {
                // Clears the flag too when the id is no longer listed, so removing an id takes
                // effect on the next re-sort.
                layoutParams.fullscreen = fullscreenChildIds.contains(child.id)
            }
            when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.TOP -> {
                    topChildren.add(child)
                }
                Gravity.CENTER_VERTICAL -> {
                    centerChildren.add(child)
                }
                Gravity.BOTTOM -> {
                    bottomChildren.add(child)
                }
            }
        }
        // Center children come last so they are measured after the top and bottom heights are known.
        if (topChildren.isNotEmpty()) sortedChildViews.addAll(topChildren)
        if (bottomChildren.isNotEmpty()) sortedChildViews.addAll(bottomChildren)
        if (centerChildren.isNotEmpty()) sortedChildViews.addAll(centerChildren)
    }

    /**
     * Moves the system window's bottom inset into the bottom bar's end padding, or zero when
     * insets are null or the compat check fails. This needs onFinishInflate to have set
     * bottomBarLayout first.
     */
    @RequiresApi(29)
    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        var bottomInsets = 0
        insets?.let {
            if (BuildVersion.isCompatSupported()) {
                bottomInsets = insets.systemWindowInsets.bottom
            }
        }
        bottomBarLayout.setPaddingRelative(0, 0, 0, bottomInsets)
        return super.onApplyWindowInsets(insets)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs before any inset or measure pass uses these fields; a layout missing any of these
        // ids leaves a null in a non-null field.
        titleLayout = findViewById(R.id.appBarLayout)
        contentLayout = findViewById(R.id.preview_content)
        bottomBarLayout = findViewById(R.id.bottom_bar)
    }

    /**
     * Ignores the given bounds and places each child at the values worked out during onMeasure, so
     * a child whose params were never filled in is laid out at zero size at 0, 0.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        repeat(childCount) { i ->
            val child = getChildAt(i)
            val lp : LayoutParams = child.layoutParams as LayoutParams
            child.layout(lp.x, lp.y, lp.x + lp.exactWidth, lp.y + lp.exactHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (dirtyHierarchy) {
            sortChildren()
            dirtyHierarchy = false
        }
        val widthSize: Int = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize: Int = View.MeasureSpec.getSize(heightMeasureSpec)
        var maxWidth = 0

        bottomChildHeight = 0
        topChildHeight = 0
        centerChildHeight = 0

        // Because of the sort order, topChildHeight and bottomChildHeight are final before any
        // center child is measured.
        for (child in sortedChildViews) {
            val layoutParams = child.layoutParams as LayoutParams

            val gravity: Int
            val width: Int
            if (layoutParams.gravity == -1) gravity = Gravity.START or Gravity.TOP
            else gravity = layoutParams.gravity

            when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.TOP -> {
                    child.measure(
                            getHorizontalMeasureSpec(widthMeasureSpec, layoutParams),
                            getVerticalMeasureSpec(heightMeasureSpec, layoutParams))

                    topChildHeight = Math.max(topChildHeight,
                            child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin)

                    width = child.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
                    maxWidth = Math.max(maxWidth, width)
                }

                Gravity.CENTER_VERTICAL -> {
                    child.measure(
                            getHorizontalMeasureSpec(widthMeasureSpec, layoutParams),
                            getVerticalMeasureSpec(heightMeasureSpec, layoutParams, topChildHeight + bottomChildHeight))

                    centerChildHeight = Math.max(centerChildHeight,
                            child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin)

                    width = child.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
                    maxWidth = Math.max(maxWidth, width)
                }

                Gravity.BOTTOM -> {
                    child.measure(
                            getHorizontalMeasureSpec(widthMeasureSpec, layoutParams),
                            getVerticalMeasureSpec(heightMeasureSpec, layoutParams))

                    bottomChildHeight = Math.max(bottomChildHeight,
                            child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin)

                    // When the fold check says not opened and the bar has no bottom padding of its
                    // own, the compat inset is added to the bottom band. A bar that already
                    // carries the inset as padding, as onApplyWindowInsets sets, does not have it
                    // counted twice.
                    if (!AudioStateUtil.isFoldStatusOpened() && child.paddingBottom == 0) {
                        bottomChildHeight += AudioStateUtil.getCompatSystemWindowInset(context)
                    }

                    width = child.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
                    maxWidth = Math.max(maxWidth, width)
                }
            }
        }

        // Uses this view's own params: unless it is MATCH_PARENT, the size shrinks to the widest
        // child or the sum of the three bands plus padding, capped at the spec size.
        setMeasuredDimension(
                if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT)
                    min(widthSize, maxWidth + paddingLeft + paddingRight) else widthSize,
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)
                    min(heightSize, topChildHeight + centerChildHeight + bottomChildHeight +
                            paddingTop + paddingBottom) else heightSize)

        // Positions are worked out here rather than in onLayout, because layoutChild needs the
        // measured size that has just been set.
        positionChildren()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Accepts the Bundle that onSaveInstanceState produces. Any other state goes to the
        // superclass unchanged and the fullscreen id list is cleared.
        val restoredState = if (state is Bundle) state.getParcelable<Parcelable>("super_data") else state
        if (state is Bundle) {
            val ids = state.getIntArray("fullscreen_child_Ids")
            fullscreenChildIds.clear()
            if (ids != null && ids.isNotEmpty()) {
                fullscreenChildIds.addAll(ids.toList())
            }
        } else {
            fullscreenChildIds.clear()
        }
        super.onRestoreInstanceState(restoredState)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState: Parcelable? = super.onSaveInstanceState()
        return Bundle().apply {
            putParcelable("super_data", superState)
            putIntArray("fullscreen_child_Ids", fullscreenChildIds.toIntArray())
        }
    }

    /**
     * Every layout request forces a re-sort, so added, removed or re-gravitied children are picked
     * up on the next measure.
     */
    override fun requestLayout() {
        super.requestLayout()
        dirtyHierarchy = true
    }

    override fun generateDefaultLayoutParams(): FrameLayout.LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): FrameLayout.LayoutParams {
        return LayoutParams(context, attrs)
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        return LayoutParams(lp)
    }

    /**
     * Only this class's LayoutParams pass, so the casts in measure, layout and sort hold once the
     * framework has converted foreign params through generateLayoutParams.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams): Boolean {
        return p is PreviewRootView.LayoutParams
    }

    /**
     * Adds fields for the computed frame: x, y, exactWidth and exactHeight are written by
     * layoutChild and read by onLayout. exactSize makes the measure specs use the stored size in
     * place of width or height.
     */
    class LayoutParams : FrameLayout.LayoutParams {

        var exactSize = false
        var exactWidth = 0
        var exactHeight = 0
        var x = 0
        var y = 0
        /**
         * Defaults to true, so every child is positioned unless its params are unlocked
         * explicitly.
         */
        var locked = true
        var fullscreen = false

        constructor(width: Int, height: Int) : super(width, height)

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

        constructor(layoutParams: ViewGroup.LayoutParams) : super(layoutParams)

        override fun toString(): String {
            return "LayoutParams: locked:" + locked +
                    ", fullscreen:" + fullscreen +
                    ", x:" + x +
                    ", y:" + y +
                    ", exactlyWidth:" + exactWidth +
                    ", exactlyHeight:" + exactHeight +
                    ",  width:" + width +
                    ", height:" + height +
                    ", gravity:" + gravity
        }
    }
}
