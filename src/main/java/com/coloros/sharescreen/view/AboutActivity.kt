/*
 * Hosts the About preference screen: start launches the activity, getTitle2 supplies its title and
 * createFragment supplies its content.
 */
package com.coloros.sharescreen.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.base.BaseFragmentActivity
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.fragment.AboutPreferenceFragment

class AboutActivity : BaseFragmentActivity() {

    companion object {
        /**
         * Start AboutActivity
         */
        @JvmStatic
        fun start(context: Context) {
            // A launch failure of any kind is logged instead of thrown, so callers need no
            // handling of their own.
            try {
                val intent = Intent(context, AboutActivity::class.java)
                // SINGLE_TOP reuses an instance already on top of the task instead of stacking a
                // second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.error("AboutActivity", "start AboutActivity error: ${e.message}")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getTitle2(): String {
        // The screen_share string is formatted into string_about_ing as its argument.
        val title = resources.getString(
            R.string.string_about_ing, getString(
                R.string.screen_share
            )
        )
        return title
    }

    /**
     * A new About fragment each time the activity is created.
     */
    override fun createFragment(): AboutPreferenceFragment {
        return AboutPreferenceFragment.newInstance()
    }

    /**
     * Left empty; nothing extra runs after initialisation.
     */
    override fun onInitFinished() {
    }
}
