package com.coloros.sharescreen.sharing.view

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.sharing.databinding.PreviewActivityRootLayoutBinding

/**
 * Updates the activity's background with a Gaussian-blurred bitmap or a fallback color.
 *
 * @param activity The [PreviewActivity] instance whose background is updated.
 * @param gaussBitmap The Gaussian-blurred bitmap (nullable) to set as the background.
 */
internal fun updateActivityBackground(activity: PreviewActivity, gaussBitmap: Bitmap?) {
    // Throws ClassCastException if the binding is not a PreviewActivityRootLayoutBinding.
    val binding = activity.getViewBinding() as PreviewActivityRootLayoutBinding

    // SRC_ATOP paints the color only over the bitmap's own pixels, so transparent areas stay
    // transparent. The fallback uses the same color, so both paths darken alike.
    val drawable = gaussBitmap?.let { bitmap ->
        // Convert the Bitmap to a BitmapDrawable for use as a background
        BitmapDrawable(activity.resources, bitmap).apply {
            // Tint with the 80% black alpha color
            colorFilter = PorterDuffColorFilter(
                activity.getColor(R.color.color_black_alpha_80),
                PorterDuff.Mode.SRC_ATOP
            )
        }
    } ?: run {
        // Fallback to a solid color drawable if no bitmap is provided
        ColorDrawable(activity.getColor(R.color.color_black_alpha_80))
    }

    // Set the background of the preview frame
    binding.previewView.background = drawable
    LogUtils.debug("PreviewActivity", "end set gauss bitmap")
}
