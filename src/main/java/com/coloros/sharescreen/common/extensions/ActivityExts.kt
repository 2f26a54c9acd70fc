/*
 * Makes an activity's window draw under transparent system bars and styles the bar icons from dark
 * mode and a flag. It also sends the user to the home screen and checks whether the activity is
 * still alive.
 */
package com.coloros.sharescreen.common.extensions

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import com.support.appcompat.R
import display.DarkModeUtils

fun Activity.setStatusBarTransparentAndBlackFont(
    activity: Activity,
    isBlackColor: Boolean = false,
    navigationBarColorId: Int = R.color.coui_color_background
) {
    val window = activity.window
    val decorView = activity.window.decorView
    // Assigning replaces every earlier systemUiVisibility flag, so the value read back below holds
    // only the fullscreen-layout flag.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = activity.resources.getColor(navigationBarColorId, activity.theme)
    val visibility = decorView.systemUiVisibility
    val flag = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
    // The bar colors set above take effect only while the window draws its own system bar
    // backgrounds.
    window.addFlags(flag)
    // Dark mode clears both light-bar flags so the icons stay light. Otherwise, isBlackColor false
    // adds the light status bar flag, and true adds only the stable-layout flag, leaving the icon
    // style unchanged.
    decorView.systemUiVisibility = if (DarkModeUtils.isDarkMode(activity)) {
        visibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() and
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
    } else {
        if (!isBlackColor) {
            visibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            visibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}

fun Activity.setTransparentStatusBarAndNavi() {
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}

/**
 * finish and remove task, then startActivity to home
 */
fun Activity.finishToHome() {
    // The task is removed before the home intent is sent, and both steps run on the UI thread
    // whatever thread calls this.
    runOnUiThread {
        finishAndRemoveTask()
        val home = Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)
        home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(home)
    }
}

fun Activity.isActivityRunning(): Boolean {
    // True only while the activity is neither destroyed nor finishing.
    return !isDestroyed && !isFinishing
}
