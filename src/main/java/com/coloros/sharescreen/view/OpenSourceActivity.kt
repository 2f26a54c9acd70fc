/*
 * Shows the open-source statement page. onCreate fetches the view model, registers an observer on
 * its content LiveData, and then launches loading from assets on the IO dispatcher. Each value the
 * observer receives replaces the text of the content view. The view model reference lives in the
 * companion object, so every instance shares it. It is only assigned in onCreate, and startObserve
 * reads it, so startObserve must not be called first.
 */
package com.coloros.sharescreen.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.base.BaseActivity
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.databinding.ActivityOpenSourceStatementBinding
import com.coloros.sharescreen.viewmodel.OpenSourceViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OpenSourceActivity : BaseActivity<ActivityOpenSourceStatementBinding>() {
    companion object {
        /**
         * A newly created instance overwrites the reference left by the previous one. Reading it
         * before any onCreate has run throws UninitializedPropertyAccessException.
         */
        private lateinit var viewModel: OpenSourceViewModel
        private const val TAG = "OpenSourceActivity"

        @JvmStatic
        fun start(context: Context) {
            try {
                Intent(
                    context,
                    OpenSourceActivity::class.java,
                ).run {
                    // If this activity is already on top of the task, the intent goes to that
                    // instance instead of stacking a second copy.
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    context.startActivity(this)
                }
            } catch (e: Exception) {
                // Any exception from startActivity is only logged, so the caller gets no sign that
                // the page did not open.
                LogUtils.logErrorMessage(TAG, "start OpenSourceActivity error: ${e.message}")
            }
        }
    }

    fun startObserve() {
        viewModel.run {
            // The observer is bound to this activity's lifecycle, so text updates stop once the
            // activity is destroyed.
            content.observe(this@OpenSourceActivity) {
                viewBinding.contentText.text = it
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel =
            ViewModelProvider(this)[OpenSourceViewModel::class.java]
        startObserve()
        // Loading runs off the main thread, and its result reaches the screen only through the
        // content observer registered just above.
        launch(Dispatchers.IO) {
            viewModel.loadContentFromAssets()
        }
    }

    override fun createViewBinding(): ActivityOpenSourceStatementBinding =
        ActivityOpenSourceStatementBinding.inflate(layoutInflater)

    override fun getContentView(): View? {
        return viewBinding.container
    }

    override fun getTitle2(): String {
        return resources.getString(R.string.open_source_statement_title)
    }

    override fun onInitFinished() {
        // Turns on nested scrolling for the container returned by getContentView.
        ViewCompat.setNestedScrollingEnabled(viewBinding.container, true)
    }

    override fun shouldForceTransparentBars(): Boolean {
        return true
    }
}
