/*
 * Lays out a preview card as a vertical stack with three parts: a frame holding a texture view, a
 * virtual navigation bar below it, and a lock-screen overlay that covers both but takes no space
 * of its own. After onFinishInflate binds the children, addPreviewTextureView puts the single
 * texture view kept in AutoSizeTextureHolder into the frame. onDetachedFromWindow takes that view
 * out again so it can be added later. onMeasure sizes the frame first, from the parent spec or the
 * texture's scaled size, and then fits the other children to it; onLayout stacks them top to
 * bottom. Clicks on the navigation keys go to navBarKeyClickListener.
 */
package com.coloros.sharescreen.sharing.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.sharing.R
import com.coloros.sharescreen.statemanager.biz.state.CurrentState
import com.garberex.appcompat.cardview.COUICardView
import navbar.NavBarKeyClickListener
import sharescreen.texture.AutoSizeTextureHolder

/**
 * Expects to be inflated from XML with children nav_bar, preview_texture_layout and
 * preview_lock_view. It must also sit in a parent that supplies PreviewRootView.LayoutParams,
 * because onMeasure casts to that type.
 */
class PreviewContentView constructor(
    context: Context, attributeSet: AttributeSet
) : COUICardView(context, attributeSet) {

    /**
     * Frame that receives the texture view; onMeasure measures it before any other child so their
     * sizes can follow it.
     */
    private lateinit var textureLayout: FrameLayout
    /**
     * Reading this, or navBarHeight, before onFinishInflate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navBarView: LinearLayout

    // back/home/recents for virtual navigation bar
    private lateinit var navBarBackKey: ImageView
    private lateinit var navBarHomeKey: ImageView
    private lateinit var navBarRecentKey: ImageView

    /**
     * Overlay measured to the combined frame and nav bar area; onLayout overlaps it with the other
     * children instead of stacking it.
     */
    private lateinit var lockScreenLayout: ViewGroup
    /**
     * Null until addPreviewTextureView runs and again after detach; the instance itself stays in
     * AutoSizeTextureHolder.
     */
    var textureView: AutoSizeTextureView? = null
        private set

    /**
     * Resource value of the bar height, kept apart from navBarHeight, which callers may overwrite.
     */
    var originNavBarHeight: Int = 0
        private set
    /**
     * Reads as 0 whenever the bar is GONE, so measurement can subtract it without checking
     * visibility; the stored value survives hiding and returns when the bar is shown.
     */
    var navBarHeight: Int = 0
        get() = if (navBarView.visibility == View.GONE) 0 else field

    /**
     * True only when addPreviewTextureView had to create a new texture view, false when it reused
     * the held one.
     */
    var needInitialize = false

    /**
     * Runs in the constructor, before inflation finishes, so only the stored height is set here;
     * the getter would need navBarView.
     */
    init {
        originNavBarHeight = context.resources.getDimensionPixelSize(R.dimen.virtual_navigation_bar_height)
        navBarHeight = originNavBarHeight
    }

    /**
     * keyClickListener is already initialized here because property initializers run in the
     * constructor, before the inflater calls this.
     */
    override fun onFinishInflate() {
        LogUtil.logInfo(TAG, "onFinishInflate()")
        super.onFinishInflate()
        navBarView = findViewById(R.id.nav_bar)
        navBarBackKey = navBarView.findViewById(R.id.nav_bar_back)
        navBarBackKey.setOnClickListener(keyClickListener)
        navBarHomeKey = navBarView.findViewById(R.id.nav_bar_home)
        navBarHomeKey.setOnClickListener(keyClickListener)
        navBarRecentKey = navBarView.findViewById(R.id.nav_bar_recent)
        navBarRecentKey.setOnClickListener(keyClickListener)
        textureLayout = findViewById(R.id.preview_texture_layout)
        lockScreenLayout = findViewById(R.id.preview_lock_view)
    }

    /**
     * The texture view is dropped here but stays in AutoSizeTextureHolder, so a later
     * addPreviewTextureView reuses it with needInitialize false instead of creating a new one.
     */
    override fun onDetachedFromWindow() {
        LogUtil.logInfo(TAG, "onDetachedFromWindow()")
        super.onDetachedFromWindow()
        textureLayout.removeView(textureView)
        textureView = null
    }

    /**
     * The card's size comes from the frame. Only the frame's height goes into maxHeight, plus the
     * nav bar's height outside fullscreen. The result is capped by the parent size unless the
     * card's own layout params are MATCH_PARENT.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var newWidthSize = widthSize
        var newHeightSize = heightSize
        var maxWidth = 0
        var maxHeight = 0
        var previewWidth = 0
        var previewHeight = 0
        var newWidthSpec = widthMeasureSpec
        var newHeightSpec = heightMeasureSpec
        val lp = layoutParams as PreviewRootView.LayoutParams
        val textureViewNeedToScale: Boolean = textureView?.needToScale() == true
        val scaledWidth = textureView?.getScaledWidth(lp.fullscreen) ?: -1
        val scaledHeight = textureView?.getScaledHeight(lp.fullscreen) ?: -1
        // The scaled size replaces the spec only when the texture asks for scaling and both sizes
        // are positive; with no texture view both sizes default to -1, so this is false.
        val needReplacePreviewSize = textureViewNeedToScale && scaledWidth > 0 && scaledHeight > 0

        // Measure the texture layout first, then fit the other children to the preview size
        if (lp.fullscreen) {
            // With exactSize the parent's sizes are replaced by the exact ones, but the parent's
            // modes are kept.
            newWidthSize = if (lp.exactSize) lp.exactWidth else newWidthSize
            newHeightSize = if (lp.exactSize) lp.exactHeight else newHeightSize
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            newWidthSpec = MeasureSpec.makeMeasureSpec(newWidthSize, widthMode)
            newHeightSpec = MeasureSpec.makeMeasureSpec(newHeightSize, heightMode)

            val childCount = childCount
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child == textureLayout) {
                    val childLp = child.layoutParams as FrameLayout.LayoutParams
                    var childWidthSpec = measureChildHorizontalSpec(newWidthSpec, childLp)
                    var childHeightSpec = measureChildVerticalSpec(newHeightSpec, childLp)
                    // Example: a scaled size of 1080x2400 measures the frame at exactly 1080x2400,
                    // whatever the parent offered.
                    if (needReplacePreviewSize) {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY)
                        childHeightSpec = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY)
                    } else {
                        // The specs above were built from the earlier params; these WRAP_CONTENT
                        // values are read only from the next measure pass on.
                        childLp.width = LayoutParams.WRAP_CONTENT
                        childLp.height = LayoutParams.WRAP_CONTENT
                    }
                    child.measure(childWidthSpec, childHeightSpec)
                    maxWidth = Math.max(maxWidth, child.measuredWidth)
                    maxHeight += child.measuredHeight
                    // Later children may be no wider than the frame: the width spec keeps the
                    // parent's mode but shrinks to the frame's width.
                    newWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode)
                    previewWidth = child.measuredWidth
                    previewHeight = child.measuredHeight
                }
            }
            // Second pass, which fits every other visible child to the preview. Their heights are
            // not added to maxHeight, so in fullscreen the card's height comes from the frame
            // alone.
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child.visibility != View.GONE) {
                    if (child != textureLayout) {
                        val childLp = child.layoutParams as FrameLayout.LayoutParams
                        var childWidthSpec: Int
                        var childHeightSpec: Int
                        // When the frame is shorter than the space offered, the child's width and
                        // height are bounded by the frame's size. For example, with 2400 px
                        // offered and a 1080x1800 frame, the child is bounded by 1080 by 1800,
                        // less padding and margins.
                        if (newHeightSize > previewHeight) {
                            LogUtil.logInfo(TAG, "newWidthSize > previewWidth")
                            childWidthSpec = MeasureSpec.makeMeasureSpec(previewWidth, heightMode)
                            childWidthSpec = measureChildHorizontalSpec(childWidthSpec, childLp)
                        } else {
                            // newWidthSpec already carries the frame's width from the first pass.
                            childWidthSpec = measureChildHorizontalSpec(newWidthSpec, childLp)
                        }

                        if (newHeightSize > previewHeight) {
                            LogUtil.logInfo(TAG, "newHeightSize > previewHeight")
                            childHeightSpec = MeasureSpec.makeMeasureSpec(previewHeight, heightMode)
                            childHeightSpec = measureChildVerticalSpec(childHeightSpec, childLp)
                        } else {
                            childHeightSpec = measureChildVerticalSpec(newHeightSpec, childLp)
                        }

                        child.measure(childWidthSpec, childHeightSpec)
                        maxWidth = Math.max(maxWidth, child.measuredWidth)
                    }
                }
            }
        } else {
            val frameLayoutParams = textureLayout.layoutParams as FrameLayout.LayoutParams
            frameLayoutParams.width = LayoutParams.WRAP_CONTENT
            var childWidthSpec = measureChildHorizontalSpec(newWidthSpec, frameLayoutParams)
            // The nav bar height is passed as used space, so the frame gets at most the parent
            // height minus paddings, margins and the bar. For example, a 2000 px parent with no
            // padding or margins and a 96 px bar leaves 1904 px; with the bar GONE the getter
            // gives 0.
            var childHeightSpec = measureChildVerticalSpec(newHeightSpec, frameLayoutParams, navBarHeight)
            if (needReplacePreviewSize) {
                if (!lp.exactSize) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY)
                    childHeightSpec = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY)
                } else {
                    // With exactSize the spec width is raised to at least the texture view's
                    // current height, and the spec height to at least its current width. While the
                    // texture view has not been laid out, its size is 0 and the spec stays as it
                    // is.
                    childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childWidthSpec).coerceAtLeast(textureView?.height ?: -1), MeasureSpec.EXACTLY)
                    childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childHeightSpec).coerceAtLeast(textureView?.width ?: -1), MeasureSpec.EXACTLY)
                }
            }
            textureLayout.measure(childWidthSpec, childHeightSpec)
            // Counting the frame's side margins lets the nav bar and the overlay span the frame
            // together with its margins.
            maxWidth += textureLayout.measuredWidth + frameLayoutParams.leftMargin + frameLayoutParams.rightMargin
            maxHeight += textureLayout.measuredHeight
            if (navBarView.visibility != View.GONE) {
                val navBarLp = navBarView.layoutParams as FrameLayout.LayoutParams
                // The bar keeps the parent's modes, takes the stacked width and its own stored
                // height, and then adds its measured height to the stack.
                val navBarWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec))
                val navBarHeightSpec = MeasureSpec.makeMeasureSpec(navBarHeight, MeasureSpec.getMode(heightMeasureSpec))
                navBarView.measure(measureChildHorizontalSpec(navBarWidthSpec, navBarLp), measureChildVerticalSpec(navBarHeightSpec, navBarLp))
                maxHeight += navBarView.measuredHeight
            }
            if (lockScreenLayout.visibility != View.GONE) {
                val lockLp = lockScreenLayout.layoutParams as FrameLayout.LayoutParams
                // The overlay covers the frame plus the bar; its height is not added, which
                // matches onLayout placing it over them.
                val lockWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec))
                val lockHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec))
                lockScreenLayout.measure(measureChildHorizontalSpec(lockWidthSpec, lockLp), measureChildVerticalSpec(lockHeightSpec, lockLp))
            }
        }
        // Example: a wrap-size card in a 1080 px parent, with a 900 px frame, 20 px margins on
        // each side and no padding, measures min(1080, 940) = 940 wide.
        setMeasuredDimension(
            if (layoutParams.width != LayoutParams.MATCH_PARENT) {
                Math.min(widthSize, maxWidth + paddingLeft + paddingRight)
            } else {
                widthSize
            },
            if (layoutParams.height == LayoutParams.MATCH_PARENT) {
                heightSize
            } else {
                Math.min(heightSize, maxHeight + paddingTop + paddingBottom)
            }
        )
    }

    /**
     * Stacks visible children top to bottom in child order, starting at paddingTop. Only
     * horizontal gravity is honoured; vertical gravity bits have no effect.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val childRight = width - paddingRight
        var childTop = paddingTop
        val childCount = childCount
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility != View.GONE) {
                val gravity = (child.layoutParams as FrameLayout.LayoutParams).gravity
                // -1 is FrameLayout's unspecified gravity, which is treated as top-start.
                val layoutGravity = if (gravity == -1) Gravity.TOP or Gravity.START else gravity
                val layoutDirection = layoutDirection
                // Resolving against the layout direction turns START and END into LEFT and RIGHT,
                // so an END child takes the RIGHT branch under left-to-right layout.
                val absoluteGravity = Gravity.getAbsoluteGravity(layoutGravity, layoutDirection)
                val gravityMask = absoluteGravity and Gravity.HORIZONTAL_GRAVITY_MASK
                val childLeft = if (gravityMask == Gravity.CENTER_HORIZONTAL) {
                    // Centres the child in the padded width, then shifts it by leftMargin minus
                    // rightMargin. Example: width 1000, no padding, an 800 px child and no margins
                    // gives a left edge of 100.
                    val horizontalMargin = (childRight - paddingLeft - child.measuredWidth) / 2 +
                            paddingLeft + (child.layoutParams as FrameLayout.LayoutParams)
                        .leftMargin
                    horizontalMargin - (child.layoutParams as FrameLayout.LayoutParams).rightMargin
                } else if (gravityMask == Gravity.RIGHT) {
                    (childRight - child.measuredWidth - (child.layoutParams as FrameLayout
                    .LayoutParams).rightMargin)
                } else {
                    paddingLeft + (child.layoutParams as FrameLayout.LayoutParams).leftMargin
                }
                // This runs for every child, the overlay included, so children after the overlay
                // move down by its top margin.
                childTop += (child.layoutParams as FrameLayout.LayoutParams).topMargin
                if (child == lockScreenLayout) {
                    // 锁屏状态不应该给他布局空间
                    val top1 = (child.layoutParams as FrameLayout.LayoutParams).topMargin
                    // The overlay sits at its top margin from the card's top, ignoring paddingTop
                    // and the children above it. childTop is not advanced past it.
                    val right1 = childLeft + child.measuredWidth
                    val bottom1 = top1 + child.measuredHeight
                    child.layout(childLeft, top1, right1, bottom1)
                } else {
                    val left1 = childLeft
                    val top1 = childTop
                    val right1 = childLeft + child.measuredWidth
                    val bottom1 = childTop + child.measuredHeight
                    child.layout(left1, top1, right1, bottom1)
                    childTop += child.measuredHeight + (child.layoutParams as FrameLayout
                    .LayoutParams).bottomMargin
                }
            }
        }
    }


    /**
     * For MATCH_PARENT this returns EXACTLY the parent size less paddings and margins, floored at
     * 0, whatever the parent mode. Any other width goes through resolveChildSpec, with widthUsed
     * counted as extra padding.
     */
    private fun measureChildHorizontalSpec(parentWidthMeasureSpec: Int, lp: FrameLayout.LayoutParams,
                                           widthUsed: Int = 0): Int {
        val parentWidth = MeasureSpec.getSize(parentWidthMeasureSpec)
        return if (lp.width == LayoutParams.MATCH_PARENT) {
            val maxAvailableWidth = Math.max(0, parentWidth - paddingLeft - paddingRight
                    - lp.leftMargin - lp.rightMargin)
            MeasureSpec.makeMeasureSpec(maxAvailableWidth, MeasureSpec.EXACTLY)
        } else {
            var childWidthMeasureSpec: Int
            val width = lp.width
            childWidthMeasureSpec = resolveChildSpec(parentWidthMeasureSpec,
                paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin + widthUsed, width)
            childWidthMeasureSpec
        }
    }

    /**
     * Same as the horizontal version, except that heightUsed is also subtracted in the
     * MATCH_PARENT branch; onMeasure uses this to reserve room for the nav bar.
     */
    private fun measureChildVerticalSpec(parentHeightMeasureSpec: Int, lp: FrameLayout.LayoutParams,
                                         heightUsed: Int = 0): Int {
        val parentHeight = MeasureSpec.getSize(parentHeightMeasureSpec)
        return if (lp.height == LayoutParams.MATCH_PARENT) {
            val maxAvailableHeight = Math.max(0, parentHeight - paddingTop - paddingBottom -
                    lp.topMargin - lp.bottomMargin - heightUsed)
            MeasureSpec.makeMeasureSpec(maxAvailableHeight, MeasureSpec.EXACTLY)
        } else {
            var childHeightMeasureSpec: Int
            val height = lp.height
            childHeightMeasureSpec = resolveChildSpec(parentHeightMeasureSpec,
                paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin + heightUsed, height)
            childHeightMeasureSpec
        }
    }

    /**
     * Follows ViewGroup.getChildMeasureSpec, except that a fixed child size is always capped to
     * the remaining space, even under UNSPECIFIED. Also, MATCH_PARENT and WRAP_CONTENT under
     * UNSPECIFIED carry the remaining size. Example: EXACTLY 1080 with 40 px of padding and a 2000
     * px child gives EXACTLY 1040. Any other negative childDimension yields size 0 with mode
     * UNSPECIFIED.
     */
    private fun resolveChildSpec(spec: Int, padding: Int, childDimension: Int): Int {
        val specMode = MeasureSpec.getMode(spec)
        val specSize = MeasureSpec.getSize(spec) - padding
        val size = Math.max(0, specSize)
        var result = 0
        var resultMode = 0
        when (specMode) {
            MeasureSpec.EXACTLY -> if (childDimension >= 0) {
                result = Math.min(childDimension, size)
                resultMode = MeasureSpec.EXACTLY
            } else if (childDimension == LayoutParams.MATCH_PARENT) {
                // Child wants to be our size. So be it.
                result = size
                resultMode = MeasureSpec.EXACTLY
            } else if (childDimension == LayoutParams.WRAP_CONTENT) {
                // Child wants to determine its own size.  It can't be
                // bigger than us.
                result = size
                resultMode = MeasureSpec.AT_MOST
            }
            MeasureSpec.AT_MOST -> if (childDimension >= 0) {
                // Child wants a specific size... so be it
                result = Math.min(childDimension, size)
                resultMode = MeasureSpec.EXACTLY
            } else if (childDimension == LayoutParams.MATCH_PARENT) {
                // Child wants to be our size, but our size is not fixed.
                // Constrain child to not be bigger than us.
                result = size
                resultMode = MeasureSpec.AT_MOST
            } else if (childDimension == LayoutParams.WRAP_CONTENT) {
                // Child wants to determine its own size.  It can't be
                // bigger than us.
                result = size
                resultMode = MeasureSpec.AT_MOST
            }
            MeasureSpec.UNSPECIFIED -> if (childDimension >= 0) {
                // Child wants a specific size, limited to the available space
                result = Math.min(childDimension, size)
                resultMode = MeasureSpec.EXACTLY
            } else if (childDimension == LayoutParams.MATCH_PARENT) {
                // Child wants to be our size... find out how big it should
                // be
                result = size
                resultMode = MeasureSpec.UNSPECIFIED
            } else if (childDimension == LayoutParams.WRAP_CONTENT) {
                // Child wants to determine its own size.... find out how
                // big it should be
                result = size
                resultMode = MeasureSpec.UNSPECIFIED
            }
        }
        return MeasureSpec.makeMeasureSpec(result, resultMode)
    }

    fun showNavBar(show: Boolean) {
        LogUtil.logInfo(TAG, "showNavBar() show=$show")
        // GONE rather than INVISIBLE, so navBarHeight reads 0 and the frame can take the bar's
        // space on the next measure.
        navBarView.visibility = if (show) View.VISIBLE else View.GONE
        refreshNavBar()
    }

    private fun refreshNavBar() {
        // Icons and background are reloaded from resources each time the bar is shown, so they
        // follow the current configuration; nightMode is only logged. A hidden bar is left
        // untouched.
        val nightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_YES !=
                0
        LogUtil.logInfo(TAG, "refreshNavBar() " +
                "navBarView.visibility=${navBarView.visibility}, " +
                "nightMode=$nightMode")
        if (navBarView.visibility == View.VISIBLE) {
            val background = resources.getColor(R.color.preview_nav_bar_background)
            navBarView.setBackgroundColor(background)
            navBarRecentKey.setImageDrawable(resources.getDrawable(R.drawable
                    .ic_navigation_bar_recent))
            navBarHomeKey.setImageDrawable(resources.getDrawable(R.drawable
                    .ic_navigation_bar_home))
            navBarBackKey.setImageDrawable(resources.getDrawable(R.drawable
                    .ic_navigation_bar_back))
        }
    }

    /**
     * 新建一个AutoSizeTexture并保存起来或使用原先的view
     */
    fun addPreviewTextureView() {
        // Every card that calls this reads the same holder, so they share one texture view. A new
        // one is built on the application context, so the held view does not reference this card's
        // context.
        var view = AutoSizeTextureHolder.view
        LogUtil.logDebug(TAG, "addPreviewTextureView() textureView=$view")
        if (view == null) {
            view = AutoSizeTextureView(context.applicationContext)
            textureView = view
            AutoSizeTextureHolder.view = view
            needInitialize = true
        } else {
            textureView = view
            needInitialize = false
        }
        // addView throws IllegalStateException while the view still has a parent, such as another
        // card's frame, so the view is removed from it first. This needs onFinishInflate to have
        // run.
        removeTextureViewFromParent()
        textureLayout.addView(textureView, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER })
    }

    private fun removeTextureViewFromParent() {
        // The is check is false for a null textureView or parent, so nothing happens then.
        if (textureView?.parent is ViewGroup) {
            val parent: ViewGroup = textureView?.parent as ViewGroup
            parent.removeView(textureView)
        }
    }

    /**
     * Evaluated again on every read; the fold-screen check comes before the tablet check.
     */
    val bottomMargin: Int
        get() = if (FoldStateUtil.isFoldScreen()) {
            resources.getDimensionPixelSize(R.dimen.preview_content_view_bottom_margin_fold_screen)
        } else if (FoldStateUtil.isTablet()) {
            resources.getDimensionPixelSize(R.dimen.preview_content_view_bottom_margin_tablet)
        } else {
            resources.getDimensionPixelSize(R.dimen.preview_content_view_bottom_margin_normal)
        }

    /**
     * Chosen in the same order as bottomMargin.
     */
    val topMargin: Int
        get() = if (FoldStateUtil.isFoldScreen()) {
            resources.getDimensionPixelSize(R.dimen.preview_content_view_top_margin_fold_screen)
        } else if (FoldStateUtil.isTablet()) {
            resources.getDimensionPixelSize(R.dimen.preview_content_view_top_margin_tablet)
        } else {
            resources.getDimensionPixelSize(R.dimen.preview_content_view_top_margin_normal)
        }

    // Falls back to the current state's size until the texture view has been laid out
    val previewSize: Pair<Int, Int>
        get() {
            val view = textureView
            // Width and height must both be positive, so a texture view that has been added but
            // not yet laid out still falls back.
            return if (view != null && view.width > 0 && view.height > 0) {
                Pair(view.width, view.height)
            } else {
                Pair(CurrentState.screenWidth, CurrentState.screenHeight)
            }
        }

    /**
     * Dispatches by view id; clicks are dropped while navBarKeyClickListener is null.
     */
    private val keyClickListener: View.OnClickListener = View.OnClickListener { v ->
        when (v?.id) {
            R.id.nav_bar_back -> navBarKeyClickListener?.onBackClick()
            R.id.nav_bar_home -> navBarKeyClickListener?.onHomeClick()
            R.id.nav_bar_recent -> navBarKeyClickListener?.onRecentClick()
        }
    }

    /**
     * 设置导航键事件回调监听器
     */
    var navBarKeyClickListener: NavBarKeyClickListener? = null

    companion object {
        private const val TAG = "PreviewContentView"
    }
}
