/*
 * Configures an activity's COUIToolbar and app bar, then reports the top padding that content
 * needs below them. setupToolbar reads its display choices from AppStateProvider when the activity
 * implements it, and uses defaults otherwise. It installs the toolbar as the support action bar.
 * It returns early if the toolbar or app bar layout is missing. The padding is computed in a
 * posted runnable, so the app bar's measured height is read after layout. The result goes to
 * PaddingCallback.
 */
package com.coloros.sharescreen.common.utils

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.base.AppStateProvider
import com.coloros.sharescreen.common.base.BaseActivity
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.COUIDividerAppBarLayout

object ToolbarUtils {
    fun applyToolbarPadding(
        appBarLayout: COUIDividerAppBarLayout,
        hasDivider: Boolean,
        paddingType: Int,
        activity: AppCompatActivity,
        listener: PaddingCallback?
    ) {
        appBarLayout.setHasDivider(hasDivider)
        // Measured height in pixels; it is zero before layout, which is why callers reach this
        // through post.
        val verticalPadding = appBarLayout.measuredHeight
        // Example: a 150 px app bar with type 1 and a 24 px category_top_padding gives 174; types
        // other than 1, 2 and 3 give the bare height.
        val paddingTop: Int = when (paddingType) {
            1 -> verticalPadding + activity.resources.getDimensionPixelSize(R.dimen.category_top_padding)
            2, 3 -> verticalPadding + activity.resources.getDimensionPixelSize(R.dimen.list_to_ex_top_padding)
            else -> verticalPadding + 0
        }
        // With a null listener the value is computed but discarded.
        listener?.onPaddingCalculated(paddingTop)
    }

    /**
     * Receives the top padding in pixels, on the main thread, from the runnable posted in
     * setupToolbar.
     */
    interface PaddingCallback {
        fun onPaddingCalculated(paddingTop: Int)
    }

    fun setupToolbar(
        activity: AppCompatActivity,
        activityBackground: Drawable?,
        paddingType: Int,
        listener: PaddingCallback?
    ) {
        val appStateProviderActivity = activity as? AppStateProvider
        // Without AppStateProvider: back arrow shown, empty title, black text; the other flags are
        // false.
        val showBackArrow = appStateProviderActivity?.isActive() ?: true
        val cleanBackground = appStateProviderActivity?.isSupported() ?: false
        val setTitleCenterStyle = appStateProviderActivity?.isVisible2() ?: false
        val title = appStateProviderActivity?.getTitle2() ?: ""
        val toolbarTextColor = appStateProviderActivity?.getMode() ?: Color.BLACK
        val hasDivider = appStateProviderActivity?.isEnabled() ?: false

        val mToolbar: COUIToolbar? = activity.findViewById(R.id.toolbar)
        if (mToolbar == null) {
            return
        }
        mToolbar.title = title
        activity.setSupportActionBar(mToolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(showBackArrow)
        // A non-null activityBackground applied below overrides this clearing, so a given drawable
        // always wins.
        if (cleanBackground) {
            mToolbar.background = null
        }
        mToolbar.setIsTitleCenterStyle(setTitleCenterStyle)
        activityBackground?.let { mToolbar.background = it }
        mToolbar.setTitleTextColor(toolbarTextColor)
        val appBarLayout: COUIDividerAppBarLayout? = activity.findViewById(R.id.appBarLayout)
        if (appBarLayout == null) {
            return
        }
        // Runs after the next layout pass, not during setupToolbar, so the callback comes later.
        appBarLayout.post {
            applyToolbarPadding(
                appBarLayout, hasDivider, paddingType, activity, listener
            )
        }

        if (activity is BaseActivity<*>) {
            val backgroundView = activity.createBackgroundView(activityBackground)
            // Index 0 puts the background view behind the app bar's other children; it is added at
            // once, before the posted padding runs.
            appBarLayout.addView(backgroundView, 0, backgroundView.layoutParams)
        }
    }

    fun setupToolbarDefault(
        activity: AppCompatActivity,
        drawable: Drawable?,
        listener: PaddingCallback?
    ) {
        // Padding type 0 adds no extra space, so the callback gets only the app bar height.
        setupToolbar(activity, drawable, 0, listener)
    }
}
