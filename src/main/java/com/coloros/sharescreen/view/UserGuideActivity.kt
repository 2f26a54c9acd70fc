/*
 * Shows a help page. Its text and image are set in onInitFinished, using the binding that
 * createViewBinding inflates, while the overrides here supply the content view, the title and the
 * active flag.
 */
package com.coloros.sharescreen.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.base.BaseActivity
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.databinding.ActivityUserGuideBinding

/**
 * 用户指南页面
 */
class UserGuideActivity : BaseActivity<ActivityUserGuideBinding>() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, UserGuideActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Looked up by ID in onInitFinished rather than through viewBinding, and stays null until
     * then.
     */
    var imageView: ImageView? = null

    override fun onInitFinished() {
        ViewCompat.setNestedScrollingEnabled(viewBinding.container, true)
        imageView = findViewById(R.id.image)
        // Tablets swap in a different illustration; other devices keep whatever image the layout
        // declares.
        if (FoldStateUtil.isTablet()) {
            imageView?.setImageResource(R.drawable.ic_accessibility_pad_new)
        }
        // The format string receives two names in this order: the drop-cast feature, then
        // multi-window.
        viewBinding.textView.setText(getString(R.string.how_to_use_expand,
            getString(com.coloros.sharescreen.common.R.string.drop_cast),
            getString(R.string.multi_window)))
    }

    override fun getContentView(): View? {
        return viewBinding.container
    }

    override fun isActive(): Boolean {
        return true
    }

    override fun getTitle2(): String {
        return getResources().getString(
            R.string.use_help)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun createViewBinding(): ActivityUserGuideBinding {
        return ActivityUserGuideBinding.inflate(getLayoutInflater())
    }
}
