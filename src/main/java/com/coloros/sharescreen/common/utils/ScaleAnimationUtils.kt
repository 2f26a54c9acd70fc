package com.coloros.sharescreen.common.utils

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.PathInterpolator
import android.view.animation.ScaleAnimation

/**
 * The press and release scale animations of the pressable cards (ViewExts).
 */
object ScaleAnimationUtils {

    private const val PRESS_DURATION_MS = 200L

    private val interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)

    /**
     * Release: from the current scale back to full size.
     */
    fun createScaleDownAnimation(view: View, fromScale: Float, duration: Long): Animation =
        createScale(fromScale, 1f, duration)

    /**
     * Press: from full size down to the pressed scale, kept after it ends.
     */
    fun createScaleUpAnimation(view: View, toScale: Float): Animation =
        createScale(1f, toScale, PRESS_DURATION_MS)

    /**
     * The scale values of a press, to follow how far the press got.
     */
    fun createValueAnimator(duration: Long, toScale: Float): ValueAnimator? =
        ValueAnimator.ofFloat(1f, toScale).apply {
            this.duration = duration
            this.interpolator = this@ScaleAnimationUtils.interpolator
        }

    private fun createScale(from: Float, to: Float, duration: Long): Animation =
        ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.duration = duration
            this.interpolator = this@ScaleAnimationUtils.interpolator
            fillAfter = true
        }
}
