/*
 * Makes a blurred bitmap, stores it in FloatWindowManager.shareBitmap and sets it as the lock
 * view's background, or a translucent black color when the blur returns null. The blur runs on the
 * caller's coroutine context; only the view change and the closing log move to Dispatchers.Main.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import blur.GaussianBlur
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateLockViewBackground() {
    LogUtils.d("FloatWindowManager", "start set updateLockViewBackground bitmap")
    val gaussBitmap: Bitmap? = GaussianBlur.blur(FloatWindowManager.appContext)
    // Stored before the switch to the main thread, and stored as null too when the blur fails.
    FloatWindowManager.shareBitmap = gaussBitmap
    withContext(Dispatchers.Main) {
        // previewView or its lockView may be null, so each assignment goes through this?.
        FloatWindowManager.previewView?.lockView.apply {
            gaussBitmap?.let {
                this?.background =
                    BitmapDrawable(FloatWindowManager.appContext.resources, it)
            } ?: run {
                this?.background =
                    ColorDrawable(
                        FloatWindowManager.appContext.getColor(R.color.color_black_alpha_80)
                    )
            }
        }
        val size = ScreenSizeUtils.getShortLongSize(BaseApplication.getInstance())
        LogUtils.d(
            "FloatWindowManager",
            "end set TextureViewBackground bitmap, ${gaussBitmap?.width}, ${gaussBitmap?.height}, ${size.x}, ${size.y}"
        )
    }
}
