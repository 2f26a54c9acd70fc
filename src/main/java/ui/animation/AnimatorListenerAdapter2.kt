/*
 * Implements every listener and pause-listener callback as a no-op except onAnimationEnd, which
 * each concrete subclass must implement.
 */
package ui.animation

import android.animation.Animator

abstract class AnimatorListenerAdapter2 : Animator.AnimatorListener, Animator.AnimatorPauseListener {

    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationPause(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationResume(animation: Animator) {}


}
