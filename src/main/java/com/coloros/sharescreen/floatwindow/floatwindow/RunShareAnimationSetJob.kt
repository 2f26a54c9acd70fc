/*
 * Plays the share animation on the small float view, if there is one.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

/**
 * 播放分享动效.
 *
 */
internal suspend fun runShareAnimationSetJob() {
    FloatWindowManager.smallView?.run {
        FloatSmallViewAnimationManager.getInstance().playShareAnimation(this)
    }
}
