package com.coloros.sharescreen.common.utils

import android.content.Context
import android.content.res.Resources

/**
 * Device form checks on top of FoldStateUtil.
 */
object FoldUtils {

    private const val EXPANDED_MIN_WIDTH_DP = 600

    fun isFoldable(): Boolean = FoldStateUtil.isFoldDevice()

    /**
     * A fold device whose unfolded screen is only phone-sized.
     */
    fun isFlip(): Boolean = isFoldable() && FoldStateUtil.isUnfolded() &&
            Resources.getSystem().configuration.smallestScreenWidthDp < EXPANDED_MIN_WIDTH_DP

    /**
     * The window of this context is large-screen sized.
     */
    fun isExpanded(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= EXPANDED_MIN_WIDTH_DP
}
