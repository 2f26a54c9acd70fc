/*
 * Builds the About screen from a preference XML resource. It puts the formatted app version into
 * the app info preference and sends clicks on the open-source entry to their own activity. Once
 * the view exists, the ICP record text view found in the host activity opens the record site on
 * tap. On long press it shows a popup with a copy action. That popup is built on the first long
 * press and reused after that; on destroy or configuration change it is dropped, so the next long
 * press builds it again with current resources.
 */
package com.coloros.sharescreen.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.preference.Preference

import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.BaseCOUIPreferenceFragment
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.SystemInfoUtil
import com.coloros.sharescreen.view.OpenSourceActivity
import com.garberex.appcompat.aboutpage.COUIAppInfoPreference
import com.garberex.appcompat.poplist.COUIPopupWindow

import java.util.Locale

class AboutPreferenceFragment : BaseCOUIPreferenceFragment() {
    /**
     * Looked up by the key "app_info" in onCreatePreferences; stays null if the XML has no
     * preference with that key.
     */
    private var appInfoPreference: COUIAppInfoPreference? = null

    /**
     * Holds the ICP record text view set in onViewCreated; the popup's copy action copies this
     * view's text, not the version string.
     */
    private var versionView: TextView? = null

    /**
     * Created on the first long press and reused; set to null on destroy and configuration change
     * so it is rebuilt.
     */
    private var popupWindow: COUIPopupWindow? = null

    /**
     * Last toast shown by the copy action, kept so that a new copy cancels it before showing
     * another.
     */
    private var toast: Toast? = null

    companion object {
        private const val TAG = "AboutPreferenceFragment"

        @JvmStatic
        fun newInstance(): AboutPreferenceFragment {
            return AboutPreferenceFragment()
        }
    }


    override val preferencesResId: Int = R.xml.about_preference_fragment

    override fun initView(view: View) {
    }

    override fun initEvents() {
    }

    override fun initData() {
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        appInfoPreference = findPreference("app_info")
        // The version name from SystemInfoUtil is inserted into the app_version string; if the
        // fragment has no context the result is null.
        val versionName = context?.getString(R.string.app_version,
                SystemInfoUtil.getPackageVersionName(
                        BaseApplication.getInstance(), BaseApplication.getInstance().packageName
                ))
        appInfoPreference?.m(versionName)
    }

    override fun onDestroy() {
        super.onDestroy()
        popupWindow?.dismiss()
        popupWindow = null
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        LogUtil.debug(TAG, "onPreferenceTreeClick " + preference?.key)
        // Consumes the click even when there is no activity to start from, so the base class never
        // handles this key.
        if (preference?.key == "key_open_source") {
            activity?.let {
                OpenSourceActivity.start(it)
            }
            return true
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val textView = activity?.findViewById<TextView>(R.id.text_icp_record)?.apply {
            h2.a_2.b(this)
            g2.a_2.c(this, 3)
            setOnClickListener { openIcpRecordSite() }
            // Filled with the popup background padding when the popup is first created
            val drawableRect = Rect()
            // Returns true to consume the long press so it is not also handled as a click.
            setOnLongClickListener {
                if (popupWindow == null) {
                    createPopupWindow(drawableRect, context)
                }
                showPopupWindow(drawableRect, this, context)
                true
            }
        }
        versionView = textView
    }

    @SuppressLint("ClipboardManagerDetector")
    private fun createPopupWindow(drawableRect: Rect, mContext: Context) {
        val popup = COUIPopupWindow(mContext).apply {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.couipop_delete_button, null, false)
            // getPadding writes the background's padding into drawableRect, which showPopupWindow
            // later reads for its offsets; if the drawable is missing the rect is not filled.
            val drawable = ResourcesCompat.getDrawable(mContext.resources, R.drawable.couipopuplist_bg, null)
            drawable?.let {
                it.getPadding(drawableRect)
                setBackgroundDrawable(it)
            }
            contentView.findViewById<TextView>(R.id.text).apply {
                text = mContext.getString(R.string.copy)
                setOnClickListener {
                    val cm = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies the text as a plain-text clip with no label; if versionView is null
                    // the clip text is null.
                    cm.setPrimaryClip(ClipData.newPlainText(null, versionView?.text))
                    toast?.cancel()
                    mContext.getString(R.string.copied)?.let {
                        val newToast: Toast = Toast.makeText(mContext.applicationContext, it, Toast.LENGTH_SHORT)
                        newToast.show()
                        toast = newToast
                    }
                    dismiss()
                }
            }
            h(true)
        }
        popupWindow = popup
    }

    private fun showPopupWindow(drawableRect: Rect, v: View, mContext: Context) {
        popupWindow?.dismiss()
        // Shifts the popup to center it on the anchor: with padding left 10, right 10, padding
        // start 20 and a 100 px wide view, xOffset is (10 + 10 + 20 - 100) / 2 = -30.
        val xOffset = (drawableRect.left + drawableRect.right + mContext.resources.getDimensionPixelOffset(R.dimen.copy_ip_pop_padding_start) - v.measuredWidth) / 2
        // Passed negated below, this lifts the popup by the triangle height, the gap to the title,
        // the view's height and the background's top padding, e.g. 8 + 4 + 40 + 6 = 58 px.
        val yOffset = mContext.resources.getDimensionPixelOffset(R.dimen.copy_ip_triangle_height) +
                mContext.resources.getDimensionPixelOffset(R.dimen.copy_ip_triangle_distance_to_title) +
                v.measuredHeight +
                drawableRect.top
        val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        // With the example above, left-to-right gives offsetX 30 and right-to-left gives -100 -
        // (-30) = -70, measuring the shift from the anchor's other edge.
        val offsetX = if (isRtl) -v.measuredWidth - xOffset else -xOffset
        popupWindow?.showAsDropDown(v,
                offsetX,
                -yOffset
        )
    }

    fun openIcpRecordSite() {
        val uri = Uri.parse("https://beian.miit.gov.cn")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        LogUtil.debug(TAG, "onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
        // The popup holds views inflated under the old configuration, so it is dropped and rebuilt
        // on the next long press.
        popupWindow?.dismiss()
        popupWindow = null
    }

    fun getDescription(): String {
        // Fills the app name into the description string; reads resources, so the fragment must be
        // attached to a context.
        return resources.getString(R.string.about_preference_fragment_description, getString(R.string.app_name))
    }
}
