/*
 * Tests the start page's number dialog: a typed number is applied for and opens the waiting page,
 * and an empty or own number is refused. Spaces in the input are stripped, and numbers invited
 * before are offered again. Each test opens the page through openInputDialog, which checks the
 * intent's resolution and waits for the dialog to show. invite types a number character by
 * character, sends it and returns the waiting info. The bed is stopped and the key store removed
 * after each test, so no state carries over.
 */
package com.coloros.sharescreen.connecting.initiator

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import app.autocomplete.AutoCompleteHelper.Suggestion
import autocomplete.SuggestionPopup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.initiator.view.StartShareActivity
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast
import stubs.keystore.AndroidKeyStore

/**
 * The initiator types the number to invite, or picks one invited before; the app applies for it
 * and opens the waiting page.
 */
@RunWith(RobolectricTestRunner::class)
class StartShareActivityTest {

    private val bed = InitiatorTestBed()

    @After
    fun tearDown() {
        bed.stop()
        // Removed after every test; only the suggestion test installs it, and uninstalling also
        // covers the tests that never did.
        AndroidKeyStore.uninstall()
    }

    /**
     * Returns the activity along with its dialog, because tests need both the dialog's views and
     * the activity's started intents.
     */
    private fun openInputDialog(): Pair<StartShareActivity, AlertDialog> {
        val intent = Intent("sharescreen.intent.action.START_SHARE").setPackage(bed.app.packageName)
            .putExtra("share_type", "APPLY_SCREEN_SEND")
        val component = bed.app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(StartShareActivity::class.java.name, component)
        val activity = Robolectric.buildActivity(StartShareActivity::class.java, intent).setup().get()
        // Waits for a dialog that is actually showing, not just created, before its buttons are
        // used.
        bed.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return activity to ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun typedNumberIsAppliedForAndTheWaitingPageOpens() {
        // The invitee must be logged in too, and the initiator logs in last so its token is the
        // current one.
        bed.login("13800000002")
        bed.login("13800000001")
        val (activity, dialog) = openInputDialog()
        dialog.findViewById<EditText>(R.id.edit_input)!!.setText("13800000002")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val shadow = shadowOf(activity)
        bed.idleUntil { shadow.peekNextStartedActivity() != null }
        val waiting = shadow.nextStartedActivity
        assertEquals("sharescreen.intent.action.initiator.WAITING", waiting.action)
        val info = waiting.getParcelableExtra<WaitingExtraInfo>("waiting_extra_info")!!
        assertEquals("13800000002", info.phoneNumber)
        // The room id in the waiting info must match the one on the apply record, tying the page
        // to the server's apply.
        assertEquals(RequestRecordInfo.assistanceApply.roomId, info.roomId)
    }

    @Test
    fun emptyOrOwnNumberIsRefused() {
        // Only the initiator logs in here; the refused cases never reach the server.
        bed.login("13800000001")
        val (activity, dialog) = openInputDialog()
        val send = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // With an empty field the send button starts out disabled.
        assertFalse(send.isEnabled)

        // Typing the initiator's own number enables the button but must be refused on click.
        dialog.findViewById<EditText>(R.id.edit_input)!!.setText("13800000001")
        send.performClick()
        // Idling the main looper lets the toast post before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.same_number_of_src_and_target1), ShadowToast.getTextOfLatestToast())
        // No page may be started for the refused number.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun invite(typed: String): WaitingExtraInfo {
        val (activity, dialog) = openInputDialog()
        val input = dialog.findViewById<EditText>(R.id.edit_input)!!
        // Characters are appended one at a time, so each edit goes through the field's own
        // handling, like real typing would.
        typed.forEach { input.append(it.toString()) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        bed.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity.getParcelableExtra("waiting_extra_info")!!
    }

    @Test
    fun spacesNeverThrowAndTheNumberIsSentAsDigits() {
        bed.login("13800000002")
        bed.login("13800000001")
        // Leading and inner spaces must be dropped; the number sent is the eleven digits alone.
        assertEquals("13800000002", invite("  138 0000 0002").phoneNumber)
    }

    @Test
    fun secondVisitOffersTheEarlierNumbersAndAPickFillsTheField() {
        // The numbers are kept in preferences sealed with a key of the device's key store.
        AndroidKeyStore.install()
        // Three accounts are logged in so that two distinct invitees exist; the initiator logs in
        // last.
        bed.login("13800000002")
        bed.login("13800000003")
        bed.login("13800000001")
        invite("13800000002")
        invite("13800000003")

        // A third visit opens a fresh dialog, which should now offer the two earlier numbers.
        val (_, dialog) = openInputDialog()
        bed.idleUntil {
            // The clock is advanced 100 ms on each pass so that any delayed popup post can run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            ShadowListPopupWindow.getLatestListPopupWindow()?.isShowing == true
        }
        val popup = ShadowListPopupWindow.getLatestListPopupWindow() as SuggestionPopup
        // Compared as a set, since the test does not fix the order of the suggestions.
        assertEquals(setOf("13800000002", "13800000003"), popup.items.map(Suggestion::getLabel).toSet())
        val picked = popup.items[0].label
        popup.performItemClick(0)
        shadowOf(Looper.getMainLooper()).idle()
        // Spaces are removed before comparing, because the filled field may be formatted with
        // them.
        assertEquals(picked, dialog.findViewById<EditText>(R.id.edit_input)!!.text.toString().replace(" ", ""))
    }
}
