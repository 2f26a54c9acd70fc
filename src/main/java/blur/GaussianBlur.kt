/*
 * blur reads the wallpaper drawable, draws it into a bitmap at one eighth of its size, and blurs
 * that bitmap in place. The blur runs PASSES rounds, and each round is a horizontal then a
 * vertical box-averaging pass over the ARGB pixel array. A wallpaper that cannot be read, or a
 * size that scales to zero, gives null.
 */
package blur

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.coloros.sharescreen.common.utils.LogUtil

/**
 * Blurred backgrounds: the wallpaper, scaled down and blurred with a repeated box blur (close to a
 * Gaussian). Returns null when no wallpaper can be read.
 */
object GaussianBlur {
    private const val TAG = "GaussianBlur"
    /**
     * The bitmap is drawn at 1/8 of the drawable's size: 1080x2400 becomes 135x300.
     */
    private const val SCALE = 8
    private const val RADIUS = 6
    private const val PASSES = 3

    fun blurActivity(activity: Activity): Bitmap? = blur(activity)

    fun blur(context: Context): Bitmap? {
        // A RuntimeException from reading the wallpaper is logged and gives null.
        val drawable = try {
            WallpaperManager.getInstance(context).drawable
        } catch (e: RuntimeException) {
            LogUtil.warn(TAG, "blur() wallpaper unreadable", e)
            null
        } ?: return null
        val small = drawableToBitmap(drawable) ?: return null
        return boxBlur(small)
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap? {
        val width = drawable.intrinsicWidth / SCALE
        val height = drawable.intrinsicHeight / SCALE
        // An intrinsic size of -1, or a size smaller than SCALE, divides down to 0 or less, so
        // there is nothing to draw.
        if (width <= 0 || height <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun boxBlur(bitmap: Bitmap): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        var pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        // Three rounds of horizontal and vertical box blur, which together come close to a
        // Gaussian.
        repeat(PASSES) {
            pixels = blurPass(pixels, w, h, true)
            pixels = blurPass(pixels, w, h, false)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }

    private fun blurPass(src: IntArray, w: Int, h: Int, horizontal: Boolean): IntArray {
        // Each pass writes to a new array, so the averages read only the pixels from before this
        // pass.
        val out = IntArray(src.size)
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        for (line in 0 until lines) {
            for (i in 0 until length) {
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                var count = 0
                // The window is clipped at the edges, so edge pixels average fewer samples: i = 0
                // takes 0 to 6, which is 7 pixels, while an inner pixel takes 13.
                for (k in maxOf(0, i - RADIUS)..minOf(length - 1, i + RADIUS)) {
                    val p = if (horizontal) src[line * w + k] else src[k * w + line]
                    // ushr keeps the alpha from being sign-extended.
                    a += p ushr 24
                    r += (p shr 16) and 0xFF
                    g += (p shr 8) and 0xFF
                    b += p and 0xFF
                    count++
                }
                val index = if (horizontal) line * w + i else i * w + line
                // Each channel is averaged on its own and packed again. The sums are at most
                // 13*255, which fits easily in an int.
                out[index] = ((a / count) shl 24) or ((r / count) shl 16) or ((g / count) shl 8) or (b / count)
            }
        }
        return out
    }
}
