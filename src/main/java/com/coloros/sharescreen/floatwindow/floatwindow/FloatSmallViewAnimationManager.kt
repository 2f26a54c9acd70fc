package com.coloros.sharescreen.floatwindow.floatwindow

import android.animation.Animator
import android.animation.ObjectAnimator

/**
 * Plays the ball's share animation (when sharing one app starts) and hides the ball when that app
 * share ends.
 */
class FloatSmallViewAnimationManager private constructor() {
    private var animator: Animator? = null

    fun playShareAnimation(view: FloatSmallView) {
        animator?.cancel()
        animator = ObjectAnimator.ofPropertyValuesHolder(view, *FloatShareAnimatorParam.getValues(view.context)).apply {
            duration = FloatShareAnimatorParam.DURATION
            start()
        }
    }

    fun hideSmallView() {
        animator?.cancel()
        animator = null
        FloatWindowManager.smallView?.hide()
    }

    companion object {
        val instance: FloatSmallViewAnimationManager by lazy { FloatSmallViewAnimationManager() }

        @JvmName("instanceOf") fun getInstance() = instance
    }
}
