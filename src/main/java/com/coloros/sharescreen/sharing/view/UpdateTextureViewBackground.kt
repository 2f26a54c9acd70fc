/*
 * Sets the lock-screen layer's background either from a blurred bitmap, scaled to the display and
 * preview size, or from a semi-transparent black color when no bitmap is given. When the view
 * model is enabled, the texture layout is given the same scaled drawable.
 */
package com.coloros.sharescreen.sharing.view

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.DrawableTransformUtil
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.sharing.databinding.PreviewActivityRootLayoutBinding

/**
 * Updates the TextureView's background.
 * @param gaussBitmap Gaussian bitmap.
 * @param activity Preview Activity.
 */
internal fun updateTextureViewBackground(gaussBitmap: Bitmap?, activity: PreviewActivity) {
    if (gaussBitmap != null) {
        val drawable = BitmapDrawable(activity.resources, gaussBitmap)
        // Scales the drawable against the screen's short and long sides and the preview content's
        // size, so it lines up with the shown preview.
        val displayedDrawable = DrawableTransformUtil.scaleDrawableToDisplay(
            drawable,
            activity,
            ScreenSizeUtils.getShortLongSize(BaseApplication.getInstance()),
            activity.getPreviewContentView().previewSize
        )
        val binding = activity.getViewBinding() as PreviewActivityRootLayoutBinding

        binding.contentBinding.lockscreenBinding.root.background = displayedDrawable
        // In this mode the blur view gets the same background
        if (activity.getViewModel().enabled) {
            binding.contentBinding.textureLayout.background = displayedDrawable
        }
    } else {
        val binding = activity.getViewBinding() as PreviewActivityRootLayoutBinding
        // With no bitmap only the lock-screen background is reset; the texture layout keeps
        // whatever background it already had.
        binding.contentBinding.lockscreenBinding.root.background =
            ColorDrawable(activity.getColor(R.color.color_black_alpha_80))
    }
}
