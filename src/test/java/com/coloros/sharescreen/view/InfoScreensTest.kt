/*
 * Opens each information activity with Robolectric and checks what it shows: the about page's
 * title and open-source preference, the collected-info page's version line and coloured items, the
 * user guide's title and text, and the open-source page's text compared with the notice asset.
 */
package com.coloros.sharescreen.view

import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.preference.PreferenceFragmentCompat
import com.coloros.sharescreen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each information screen opens with its content. */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {

    @Test
    fun infoScreensShowTheirContent() {
        val app = RuntimeEnvironment.getApplication()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(about.getTitle2(), about.supportActionBar?.title)
        val aboutPage = about.supportFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat
        assertNotNull(aboutPage.findPreference("key_open_source"))

        // The collected-info page shows the product version and its five highlighted items readably.
        val collect = Robolectric.buildActivity(CollectInfoListActivity::class.java).setup().get()
        // The text must begin with the version string formatted with "V" (escaped, so it matches
        // literally), followed at once by a digit and then anything.
        assertTrue(collect.viewBinding.thirdText.text.toString().matches(
            Regex(Regex.escape(app.getString(R.string.personal_information_product_version, "V")) + "\\d.*")))
        val items = collect.viewBinding.firstText.text as Spanned
        val colours = items.getSpans(0, items.length, ForegroundColorSpan::class.java)
        assertEquals(5, colours.size)
        // Each of the five spans must have a colour with non-zero alpha, so none of the items is
        // drawn invisible.
        assertTrue(colours.all { Color.alpha(it.foregroundColor) > 0 })

        val guide = Robolectric.buildActivity(UserGuideActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.use_help), guide.supportActionBar?.title)
        assertTrue(guide.viewBinding.textView.text.isNotEmpty())

        val openSource = Robolectric.buildActivity(OpenSourceActivity::class.java).setup().get()
        val notice = app.assets.open("notice.txt").bufferedReader().readText()
        // The notice loads asynchronously. This loop tries up to 250 rounds of 20 ms sleep plus a
        // main-looper idle, about five seconds, and then compares anyway, so a slow load fails the
        // equality instead of hanging.
        for (i in 0 until 250) {
            if (openSource.viewBinding.contentText.text.isNotEmpty()) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(notice, openSource.viewBinding.contentText.text.toString())
    }
}
