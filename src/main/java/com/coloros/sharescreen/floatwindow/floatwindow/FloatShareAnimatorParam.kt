package com.coloros.sharescreen.floatwindow.floatwindow

import android.animation.PropertyValuesHolder
import android.content.Context
import android.view.View

/**
 * The ball's share animation: the ball grows to fill its layout and back, with a short fade, over
 * [DURATION] ms.
 */
object FloatShareAnimatorParam {
    const val DURATION = 600L

    fun getValues(context: Context): Array<PropertyValuesHolder> {
        val res = context.resources
        val grow = res.getDimension(com.coloros.sharescreen.common.R.dimen.control_ball_layout_width) /
            res.getDimension(com.coloros.sharescreen.common.R.dimen.control_ball_small_ball_size)
        return arrayOf(
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, grow, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, grow, 1f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.6f, 1f)
        )
    }
}
