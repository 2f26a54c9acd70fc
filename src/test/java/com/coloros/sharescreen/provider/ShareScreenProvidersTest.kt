/*
 * Calls the app's content providers through Robolectric the way outside callers would: the speech
 * provider through call() with a method name and extras, and the settings search provider through
 * query(). The speech test checks that a call is refused until the full use agreement is accepted,
 * then that each method returns its result text in the reply Bundle and writes the matching
 * preference. The search test reads column positions of the raw entry and the ordered list of
 * non-indexable keys.
 */
package com.coloros.sharescreen.provider

import android.net.Uri
import android.os.Bundle
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.utils.PreferenceKeys
import com.coloros.sharescreen.view.ShareScreenMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowContentResolver
import statement.StatementRepository

@RunWith(RobolectricTestRunner::class)
class ShareScreenProvidersTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Each voice-assistant call answers its Bundle and changes the setting it names. */
    @Test
    fun speechCallsChangeSettings() {
        // The provider the manifest declares; callers reach its call(authority, ...) form.
        val provider = ShadowContentResolver.getProvider(Uri.parse("content://com.coloros.sharescreen.speech"))
        // Every reply must be non-null; only the method and extras vary between calls.
        val call = { method: String, extras: Bundle -> provider.call("com.coloros.sharescreen.speech", method, null, extras)!! }
        // Before the full use agreement is accepted, the call answers with the not-supported text
        // and no isOpen extra is needed.
        val refused = call("api_sharescreen_hide_notice", Bundle())
        assertEquals(app.getString(R.string.voice_not_support), refused.getString("apiproxy_biz_text"))

        // Accepting the full agreement is what lets the following calls succeed.
        GlobalContext.get().get<StatementRepository>().updateFullUseAgreement(true, true)
        val hide = call("api_sharescreen_hide_notice", Bundle().apply { putBoolean("isOpen", true) })
        assertEquals(app.getString(R.string.voice_open_successful), hide.getString("apiproxy_biz_text"))
        assertEquals(true, PreferenceKeys.hideNotificationPref)

        // The scope string sent here must set receiveWhoPref to 2, and the returned list JSON must
        // mark an item as selected.
        val range = call("api_sharescreen_invitation_range", Bundle().apply { putString("allow_invitation_scope", "\u65e0") })
        assertEquals(app.getString(R.string.voice_modify_successful), range.getString("apiproxy_biz_text"))
        assertEquals(2, PreferenceKeys.receiveWhoPref)
        assertTrue(range.getString("apiproxy_biz_list_item_json")!!.contains("\"selected\":true"))
    }

    /** Settings search reads the raw entry and the keys to hide. */
    @Test
    fun searchIndexRawDataAndNonIndexableKeys() {
        val base = "content://com.coloros.sharescreen.searchindexables/settings/"
        app.contentResolver.query(Uri.parse(base + "indexables_raw"), null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // Columns are read by index: 1 holds the title, 9 the intent action and 11 the target
            // class.
            assertEquals(app.getString(R.string.app_name), it.getString(1))
            assertEquals("coloros.intent.action.SHARE_SCREEN_SETTINGS_PREFERENCES", it.getString(9))
            assertEquals(ShareScreenMainActivity::class.java.name, it.getString(11))
        }
        app.contentResolver.query(Uri.parse(base + "non_indexables_key"), null, null, null, null)!!.use {
            // Collects the first column of each row until moveToNext returns false.
            val keys = generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
            // The first key is marked enable; every later key is marked disable, one for each
            // entry of the string array, in the same order.
            assertEquals("wireless_screen_sharing;enable", keys.first())
            val hidden = app.resources.getStringArray(R.array.share_screen_setting_non_indexable_keys_search)
            assertEquals(hidden.map { "$it;disable" }, keys.drop(1))
        }
    }
}
