/*
 * Draws the image clipped to a circle centred in the padded area, optionally on a filled circle
 * and under a stroked ring. Attributes are read once in init. onSizeChanged rebuilds the clip path
 * for the new size, and onDraw paints the background, the clipped image and the border in that
 * order.
 */
package com.coloros.sharescreen.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.coloros.sharescreen.common.R

/**
 * An ImageView that shows its image inside the largest centred circle (the contact avatars), on
 * an optional circle background and with an optional border ring (civ_* attributes). The border
 * lies outside the image unless civ_border_overlay is set.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private val clipPath = Path()

    /**
     * Ring width in pixels; 0 means no ring is drawn.
     */
    private var borderWidth = 0

    private var borderOverlay = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0)
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0)
        borderPaint.color = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK)
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false)
        // civ_fill_color is the older name of the background colour.
        backgroundPaint.color = a.getColor(
            R.styleable.CircleImageView_civ_circle_background_color,
            a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT)
        )
        a.recycle()
        borderPaint.strokeWidth = borderWidth.toFloat()
    }

    /**
     * Half the shorter padded side: a 100 by 80 view with 10 px padding on each side gives min(80,
     * 60) / 2 = 30.
     */
    private val outerRadius: Float
        get() = (minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)) / 2f

    /**
     * Without overlay the image shrinks by the full border width so the ring sits outside it:
     * radius 30 with a 4 px border gives 26.
     */
    private val imageRadius: Float
        get() = if (borderOverlay) outerRadius else outerRadius - borderWidth

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipPath.reset()
        // Clamped at zero because padding or a wide border can make the radius negative.
        clipPath.addCircle(centerX(), centerY(), imageRadius.coerceAtLeast(0f), Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        // A transparent colour skips the background circle.
        if (backgroundPaint.color != Color.TRANSPARENT) {
            canvas.drawCircle(centerX(), centerY(), imageRadius, backgroundPaint)
        }
        val saveCount = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)
        if (borderWidth > 0) {
            // A stroke is centred on its path, so drawing at outerRadius minus half the width
            // keeps the ring inside outerRadius: 30 - 4 / 2 = 28 covers 26 to 30.
            canvas.drawCircle(centerX(), centerY(), outerRadius - borderWidth / 2f, borderPaint)
        }
    }

    /**
     * Centre of the area inside the padding, the same area outerRadius is measured in.
     */
    private fun centerX() = paddingLeft + (width - paddingLeft - paddingRight) / 2f

    private fun centerY() = paddingTop + (height - paddingTop - paddingBottom) / 2f
}
