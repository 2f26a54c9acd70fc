/*
 * Gives views a press-scale touch effect: on down a view animation shrinks the view while a
 * parallel ValueAnimator tracks the current scale. On up or cancel a release animation plays from
 * that tracked scale, and up also performs the click. All state lives at top level, so every view
 * using setOnTouchEvent shares one animator and one set of flags. If the finger lifts before 40%
 * of the press duration, the release waits until the update listener passes that point.
 */
package com.coloros.sharescreen.common.extensions

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ScaleAnimationUtils
import com.garberex.appcompat.animation.a_2

/** 按下时的缩放比*/
private const val SCALE: Float = 0.9F
/** 抬起动画执行时长*/
private const val RELEASE_ANIMATION_DURATION: Long = 355L
/** 按下动画执行时长*/
private const val PRESS_ANIMATION_DURATION: Long = 200L
/** 触发回弹动画的百分比*/
private const val PERCENT: Float = 0.4F
/**当前点击动画对象*/
private var mPressAnimationCard: ValueAnimator? = null
/**按下动画当前的Scale值*/
private var mCard2AnimationValue: Float = 1.0F
/**是否需要延迟执行抬起动画*/
private var mIsNeedToDelayCancelScaleAnim: Boolean = false

/**
 * 抬起动画
 * @param view 需要执行抬起动画的View
 * @param fromScale 从哪个Scale开始播放抬起动画
 */
private fun animateNormal(view: View, fromScale: Float) {
    // While a release is deferred this call does nothing; the update listener calls it again once
    // the press animator passes PERCENT.
    if (!mIsNeedToDelayCancelScaleAnim) {
        view.clearAnimation()
        view.startAnimation(
            ScaleAnimationUtils.createScaleDownAnimation(
                view,
                fromScale,
                RELEASE_ANIMATION_DURATION
            )
        )
    }
}

/**
 * 按下动画
 * @param view 需要执行按下动画的View
 */
private fun animatePress(view: View) {
    view.clearAnimation()
    val animation = ScaleAnimationUtils.createScaleUpAnimation(view, SCALE)
    // Captured so the end callback clears the shared field only if no newer press has replaced it;
    // the start callback reads the shared field instead.
    val pressAnimator = mPressAnimationCard
    animation.setAnimationListener(object : a_2() {
        override fun onAnimationStart(animation: Animation) {
            // 按下动画开始时同步启动数值动画
            mPressAnimationCard?.start()
        }

        override fun onAnimationEnd(animationView: Animation?) {
            // 删除按下动画以及监听事件
            pressAnimator?.removeAllUpdateListeners()
            // A later ACTION_DOWN may already have stored a new animator, and this identity check
            // keeps it from being dropped.
            if (mPressAnimationCard === pressAnimator) {
                mPressAnimationCard = null
            }
        }
    })
    view.startAnimation(animation)
}

/**
 * 取消数值动画
 * @param animator 当前执行的动画对象
 * @param mIsFastClick 为 true 时立即取消动画
 */
private fun cancelAnimation(animator: ValueAnimator?, mIsFastClick: Boolean) {
    if (animator != null && animator.isRunning) {
        // With a 200 ms duration the threshold is 80 ms: lifting at 50 ms sets the delay flag and
        // leaves the animator running, while lifting at 120 ms cancels it at once.
        val needToDelayCancelAnim = !mIsFastClick &&
                animator.currentPlayTime < PERCENT * animator.duration
        mIsNeedToDelayCancelScaleAnim = needToDelayCancelAnim
        if (!needToDelayCancelAnim) {
            animator.cancel()
        }
    }
}

/**
 * 初始化按下数值动画
 * @param view 需要执行抬起动画的View
 */
private fun initCard2Animation(view: View) {
    // Replaces the shared animator on every press. It is started only from the press animation's
    // start callback and stays null if the utility returns null.
    mPressAnimationCard =
        ScaleAnimationUtils.createValueAnimator(PRESS_ANIMATION_DURATION, SCALE)
            ?.apply {
                addUpdateListener { animator ->
                    mCard2AnimationValue = animator.animatedValue as Float
                    // Deferred-release path: the flag is cleared before animateNormal so that call
                    // is not skipped, and the release then starts from the latest tracked scale.
                    if (mIsNeedToDelayCancelScaleAnim &&
                        animator.currentPlayTime > PERCENT * animator.duration
                    ) {
                        mIsNeedToDelayCancelScaleAnim = false
                        animator.cancel()
                        animateNormal(view, mCard2AnimationValue)
                    }
                }
            }
}

/**
 * 移除按下动画的更新监听
 */
fun removeUpdateListener() {
    // Stops scale tracking on the current press animator, along with any deferred release it would
    // trigger.
    mPressAnimationCard?.removeAllUpdateListeners()
}

/**
 * Replaces any existing touch listener and returns true so the view consumes every event, which is
 * why ACTION_UP calls performClick itself.
 */
fun View.setOnTouchEvent(tag: String) {
    setOnTouchListener { view, motionEvent ->
        LogUtil.logMessage(tag, "onTouchEvent: ${motionEvent?.action} {${view.id}}")
        when (motionEvent?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Passing true cancels any running earlier animator at once, so a quick repeat
                // press never defers.
                cancelAnimation(mPressAnimationCard, true)
                initCard2Animation(view)
                animatePress(view)
            }
            MotionEvent.ACTION_UP -> {
                cancelAnimation(mPressAnimationCard, false)
                // Releases from the scale the press animator last reported, so the growth starts
                // where the shrink stopped.
                animateNormal(view, mCard2AnimationValue)
                view.performClick()
            }
            MotionEvent.ACTION_CANCEL -> {
                // Same release as ACTION_UP, but no click is performed.
                cancelAnimation(mPressAnimationCard, false)
                animateNormal(view, mCard2AnimationValue)
            }
            else -> {
                LogUtil.logMessage(tag, "onTouchEvent: Do nothing")
            }
        }
        true
    }
}
