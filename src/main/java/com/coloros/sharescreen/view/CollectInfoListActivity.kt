/*
 * Shows the personal information collection page. onInitFinished fills three texts: an HTML tips
 * string whose style spans are made bold and tinted with the primary label color, the date of the
 * last change read from a string resource, and the product version taken from the package's
 * version name. start opens the page with SINGLE_TOP and logs an ActivityNotFoundException instead
 * of throwing it.
 */
package com.coloros.sharescreen.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.view.ViewCompat
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.base.BaseActivity
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.SystemInfoUtil
import com.coloros.sharescreen.databinding.ActivityCollectInfoListLayoutBinding
import java.util.Calendar
import com.coloros.sharescreen.common.utils.ThemeColorUtil

class CollectInfoListActivity : BaseActivity<ActivityCollectInfoListLayoutBinding>() {
    companion object {
        private const val TAG = "CollectInfoListActivity"
        /**
         * Start CollectInfoListActivity
         *
         * @param context activity context
         */
        @JvmStatic
        fun start(context: Context) {
            try {
                val intent = Intent(context, CollectInfoListActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtils.error(TAG, "start error: $e")
            }
        }
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun onInitFinished() {
        //Enable nested scrolling for the container
        ViewCompat.setNestedScrollingEnabled(viewBinding.container, true)
        viewBinding.secondText.text = formatUpdateTime()
        viewBinding.thirdText.text = getText()
        viewBinding.firstText.text = highlightMultipleParts()
    }

    private fun highlightMultipleParts(): CharSequence? {
        val rawText = getString(R.string.personal_information_top_tips_five_part)
        // Legacy mode turns HTML tags such as b and i into StyleSpan objects, which the lookup
        // below collects.
        val spannedRawText: Spanned = Html.fromHtml(
            rawText,
            Html.FROM_HTML_MODE_LEGACY
        )
        val spannableStringBuilder = SpannableStringBuilder(spannedRawText)
        // Every StyleSpan over the whole text is gathered, whatever its typeface style.
        val spans = spannableStringBuilder.getSpans(
            0,
            spannableStringBuilder.length,
            StyleSpan::class.java
        )
        if (spans.isNotEmpty()) {
            for (span in spans) {
                val start = spannableStringBuilder.getSpanStart(span)
                val end = spannableStringBuilder.getSpanEnd(span)
                val flag = spannableStringBuilder.getSpanFlags(span)
                // New spans are added beside the original ones with the same range and flags, so
                // an italic range ends up bold italic; a span over characters 5 to 12 gets bold
                // and the theme color over exactly 5 to 12.
                spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), start, end, flag)
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(
                        ThemeColorUtil.getThemeColor(
                            this,
                            R.attr.couiColorLabelPrimary, 0
                        )
                    ), start, end, flag
                )
            }
        }
        return spannableStringBuilder
    }

    private fun formatUpdateTime(): CharSequence {
        val updateString = getString(R.string.personal_information_change_date)
        // The resource is read as epoch milliseconds when it is all digits; any other text falls
        // back to the current time.
        val updateTime = if (TextUtils.isDigitsOnly(updateString)) {
            updateString.toLong()
        } else {
            System.currentTimeMillis()
        }
        LogUtils.debug(TAG, "formatUpdateTime() updateTime=$updateTime")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = updateTime
        calendar.get(Calendar.YEAR)
        // Calendar months are zero-based, so one is added: a January date gives MONTH 0 and is
        // shown as 1. Year, month and day are passed as strings in that order.
        return getString(R.string.personal_information_change_date_tips, calendar.get(Calendar.YEAR).toString(), (calendar.get(Calendar.MONTH) + 1).toString(), calendar.get(Calendar.DATE).toString())
    }

    private fun getText(): CharSequence {
        // The version name gets a V prefix, so a version name of 2.1.0 shows as V2.1.0.
        return getString(
            R.string.personal_information_product_version,
            "V".plus(SystemInfoUtil.getPackageVersionName(this, this.packageName))
        )
    }

    /**
     * The container from the binding serves as the content view.
     */
    override fun getContentView(): View? = viewBinding.container

    override fun createViewBinding(): ActivityCollectInfoListLayoutBinding {
        return ActivityCollectInfoListLayoutBinding.inflate(layoutInflater)
    }

}
