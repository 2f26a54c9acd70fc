/*
 * Turns bitmaps and drawables into forms sized for a shared screen. compressBitmap shrinks a
 * bitmap's encoded bytes toward a size limit. scaleDrawableToDisplay stretches a drawable to the
 * display size, then createSquareDrawable crops its center to the texture view's size and clears
 * everything outside the drawn area.
 */
package com.coloros.sharescreen.common.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import java.io.ByteArrayOutputStream

object DrawableTransformUtil {

    /**
     * Tries lossless PNG first and returns it if it fits imageSizeLimit. Otherwise it re-encodes
     * as JPEG at quality 100, 90 and so on down to 20, nine tries in all, stopping at the first
     * that fits. If none fits, the quality-20 JPEG is returned even though it is over the limit.
     */
    @JvmStatic
    fun compressBitmap(bitmap: Bitmap, imageSizeLimit: Int): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        var compressQuality = 100
        while (baos.toByteArray().size > imageSizeLimit && compressQuality != 10) {
            baos.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, baos)
            compressQuality -= 10
        }
        return baos.toByteArray()
    }

    /**
     * The drawable is rendered at its intrinsic size and then stretched, with filtering, to
     * exactly displaySize, ignoring aspect ratio. createSquareDrawable crops that display-sized
     * bitmap.
     */
    @JvmStatic
    fun scaleDrawableToDisplay(drawable: Drawable, context: Context, displaySize: Point, textureViewSize: Pair<Int, Int>): Drawable {
        val adapter = Bitmap.createScaledBitmap(
            drawable.toBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888,
            ),
            displaySize.x,
            displaySize.y,
            true,
        )
        return createSquareDrawable(
            adapter,
            BitmapDrawable(context.resources, adapter),
            displaySize,
            textureViewSize,
            context,
        )
    }

    /**
     * Create square drawable with custom screen size.
     *
     * @return the transformed square drawable.
     */
    private fun createSquareDrawable(
        bitmapAdapter: Bitmap,
        bitmapDrawable: Drawable,
        displaySize: Point,
        textureViewSize: Pair<Int, Int>,
        context: Context,
    ): Drawable {
        LogUtils.logDebug(TAG, "getSquareDrawable() displaySize=$displaySize, textureViewSize=$textureViewSize")
        // A non-positive texture view edge falls back to the display edge, which makes that axis's
        // scale 1.
        var width = textureViewSize.first
        if (width <= 0) {
            width = displaySize.x
        }
        var height = textureViewSize.second
        if (height <= 0) {
            height = displaySize.y
        }
        var scaleX: Float = displaySize.x * 1.00F / width
        var scaleY: Float = displaySize.y * 1.00F / height
        LogUtils.logDebug(TAG, "getSquareDrawable() scale: $scaleX, $scaleY")
        // Guards against a non-positive display edge, which would otherwise give a zero or
        // negative scale that is used as a divisor below.
        if (scaleX <= 0) {
            scaleX = 1F
        }
        if (scaleY <= 0) {
            scaleY = 1F
        }
        val bmpSquare = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val bitmapDT = Bitmap.createBitmap(
            bitmapDrawable.intrinsicWidth,
            bitmapDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888,
        )
        val bitmap = bitmapDrawable.toBitmap(bitmapDrawable.intrinsicWidth, bitmapDrawable.intrinsicHeight)
        val canvSquare = Canvas(bmpSquare)
        val canvDT = Canvas(bitmapDT)
        val paint = Paint()
        val mask = Paint()
        // A centered crop of width/scaleX by height/scaleY source pixels. Because the adapter
        // bitmap is display-sized, this equals the texture view size. Example: display 1080x2400
        // and texture 540x1200 give scales of 2 and 2, so src is (270, 600, 810, 1800).
        val src = Rect(
            (bitmapAdapter.width / 2 - bitmapAdapter.width / (2 * scaleX)).toInt(),
            (bitmapAdapter.height / 2 - bitmapAdapter.height / (2 * scaleY)).toInt(),
            (bitmapAdapter.width / 2 + bitmapAdapter.width / (2 * scaleX)).toInt(),
            (bitmapAdapter.height / 2 + bitmapAdapter.height / (2 * scaleY)).toInt(),
        )
        // The destination starts at the top-left corner and spans the drawable's intrinsic size
        // divided by the scales. Pixels of bmpSquare outside it stay transparent.
        val dst =
            RectF(0.0f, 0.0f, bitmapDrawable.intrinsicWidth / scaleX, bitmapDrawable.intrinsicHeight / scaleY)
        canvSquare.drawBitmap(bitmap, src, dst, paint) // 绘制缩放后的bitmap
        // The mask bitmap is opaque only inside dst. Drawn with DST_IN, it keeps bmpSquare's
        // pixels where the mask is opaque and clears the rest.
        canvDT.drawRect(dst, mask)
        mask.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvSquare.drawBitmap(bitmapDT, 0.0f, 0.0f, mask)
        val resources: Resources = context.resources
        return BitmapDrawable(resources, bmpSquare)
    }

    private const val TAG = "DrawableTransformUtil"
}
