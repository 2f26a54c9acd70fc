/*
 * setDisplayName stores the letter and the circle colour, then asks for a redraw. draw paints the
 * circle and then the letter with one shared Paint that is recoloured for each step. The alpha set
 * by setAlpha scales both colours through applyColor.
 */
package avatar

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import com.coloros.sharescreen.common.R
import kotlin.math.abs

/**
 * A contact avatar without a photo: a circle in a colour chosen from the contact's identifier,
 * with the first letter of the name in it.
 */
class LetterDrawable(private val res: Resources) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        textAlign = Paint.Align.CENTER
    }

    private val textBounds = Rect()

    private var letter: String? = null

    private var color = res.getColor(R.color.letter_tile_default_color, null)

    private var tileAlpha = 255

    private fun applyColor(c: Int) {
        paint.color = c
        // The colour's own alpha is scaled by the drawable's alpha: 255 with a tileAlpha of 128
        // gives 128.
        paint.alpha = Color.alpha(c) * tileAlpha / 255
    }

    /**
     * The same identifier always gives the same colour; an empty one gives the default colour.
     */
    fun setDisplayName(displayName: String?, identifier: String?) {
        // The letter is null when the name is null or blank, or when its first character is
        // neither a letter nor a digit. In that case only the circle is drawn.
        letter = displayName?.trim()?.firstOrNull()?.takeIf { it.isLetterOrDigit() }?.uppercase()
        color = if (identifier.isNullOrEmpty()) {
            res.getColor(R.color.letter_tile_default_color, null)
        } else {
            val colors = res.obtainTypedArray(R.array.letter_tile_colors)
            try {
                // hashCode can be negative, so the remainder can be negative, and abs brings it
                // into range: -7 % 5 = -2, which becomes 2. An entry that is not a colour gives 0.
                colors.getColor(abs(identifier.hashCode() % colors.length()), 0)
            } finally {
                colors.recycle()
            }
        }
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val size = minOf(b.width(), b.height())
        applyColor(color)
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), size / 2f, paint)
        val text = letter ?: return
        applyColor(res.getColor(R.color.letter_tile_font_color, null))
        // The text size is a fraction of the tile's shorter side.
        paint.textSize = res.getFraction(R.fraction.letter_to_tile_ratio, size, size)
        paint.getTextBounds(text, 0, text.length, textBounds)
        // The baseline is moved down by half the glyph height, so the letter sits about at the
        // centre.
        canvas.drawText(text, b.exactCenterX(), b.exactCenterY() + textBounds.height() / 2f, paint)
    }

    override fun setAlpha(alpha: Int) {
        tileAlpha = alpha
        // draw sets the paint's alpha again through applyColor, using tileAlpha.
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
