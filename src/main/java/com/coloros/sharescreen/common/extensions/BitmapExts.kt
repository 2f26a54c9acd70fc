/*
 * Cuts a centered square out of a bitmap whose side is the smaller scaled dimension; for example,
 * 1000x600 at 0.66 gives side 396 starting at (302, 102).
 */
package com.coloros.sharescreen.common.extensions

import android.graphics.Bitmap

private const val CROP_RATIO: Float = 0.66f

fun Bitmap.cropSquareBitmap(ratio: Float = CROP_RATIO): Bitmap {
    val mWidth = (width * ratio).toInt()
    val mHeight = (height * ratio).toInt()
    val length = Math.min(mWidth, mHeight)
    val x = (width - length) / 2
    val y = (height - length) / 2
    return Bitmap.createBitmap(this, x, y, length, length)
}
