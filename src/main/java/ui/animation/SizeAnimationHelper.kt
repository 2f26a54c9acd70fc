/*
 * Drives a 300 ms eased animation from 0 to 1 and passes each frame's value to a
 * SizeUpdateListener. The animator is stored in the companion, so all instances share it: start
 * replaces whatever is running, and cancel and removeListeners act on the most recent animator.
 */
package ui.animation

import android.animation.ValueAnimator
import android.view.animation.PathInterpolator

class SizeAnimationHelper {

    interface SizeUpdateListener {
        fun onSizeChanged(size: Float)
    }

    companion object {
        val instance = SizeAnimationHelper()
        var animator: ValueAnimator? = null
        val interpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)

        private fun onAnimationUpdate(sizeUpdateLister: SizeUpdateListener, animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            sizeUpdateLister.onSizeChanged(value)
        }

    }

    /**
     * 启动尺寸动画，会先取消正在运行的动画
     *
     * @param listener Animator监听器
     */
    fun start(listener: AnimatorListenerAdapter2, sizeUpdateLister: SizeUpdateListener) {
        // Cancelling the old animator fires its own listeners' cancel and end callbacks before the
        // new animator starts.
        val running = animator
        if (running?.isRunning == true) {
            running.cancel()
        }
        val newAnimator = ValueAnimator.ofFloat(0f, 1f)
        newAnimator.interpolator = interpolator
        newAnimator.duration = 300
        newAnimator.addUpdateListener { animation -> onAnimationUpdate(sizeUpdateLister, animation) }
        newAnimator.addListener(listener)
        newAnimator.start()
        animator = newAnimator
    }

    fun removeListeners() {
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
    }

    fun cancel() {
        animator?.cancel()
    }
}
