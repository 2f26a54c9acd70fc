package com.coloros.sharescreen.common.utils

import android.app.KeyguardManager
import android.content.Context
import android.media.AudioManager

/**
 * Audio, lock screen and system bar state.
 */
object AudioStateUtil {

    /**
     * A call or voice chat holds the audio.
     */
    fun isAudioActive(context: Context): Boolean {
        val mode = context.getSystemService(AudioManager::class.java)?.mode
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION
    }

    fun isScreenLocked(context: Context): Boolean =
        context.getSystemService(KeyguardManager::class.java)?.isKeyguardLocked == true

    /**
     * The invitation arrives while the keyguard is locked.
     */
    fun isReceiveWhenKeyguardLocked(context: Context): Boolean = isScreenLocked(context)

    fun isFoldStatusOpened(): Boolean = FoldStateUtil.isUnfolded()

    /**
     * Windows can draw behind a transparent navigation bar (API 29 and later, always true at the
     * app's min SDK).
     */
    fun isTransparentNavBarSupported(): Boolean = true

    fun getStatusBarHeight(context: Context): Int = getSystemDimen(context, "status_bar_height")

    fun getNavigationBarHeight(context: Context): Int = getSystemDimen(context, "navigation_bar_height")

    /**
     * The bottom system window inset, which is the navigation bar.
     */
    fun getCompatSystemWindowInset(context: Context): Int = getNavigationBarHeight(context)

    private fun getSystemDimen(context: Context, name: String): Int {
        val resId = context.resources.getIdentifier(name, "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}
