/*
 * Resolves one theme color attribute, falling back to defaultColor, and recycles the TypedArray
 * afterwards.
 */
package com.coloros.sharescreen.common.utils

import android.content.Context

/**
 * Theme color util class
 */
object ThemeColorUtil {

    fun getThemeColor(context: Context, attr: Int, defaultColor: Int): Int {
        val attrs = intArrayOf(attr)
        val ta = context.theme.obtainStyledAttributes(attrs)
        // Index 0 is the only requested attribute.
        val color = ta.getColor(0, defaultColor)
        ta.recycle()
        return color
    }
}
