/*
 * Drives the statement page under Robolectric. Each test builds the dialog activity, clicks one of
 * the statement dialog's buttons and runs the main looper so the click's work completes. It then
 * checks what StatementRepository recorded, the result code and whether the activity is finishing.
 * The companion helper lets other page tests answer a statement page their activity started for a
 * result, and hands that result back so the calling page goes on as if the user had agreed. The
 * last test turns on the telephony feature first, which gives a second dialog after a refusal.
 */
package com.coloros.sharescreen.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.coloros.sharescreen.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import statement.StatementRepository

/** The statement page records the answer and returns it to its caller. */
@RunWith(RobolectricTestRunner::class)
class StatementDialogActivityTest {

    companion object {
        /** Agrees to the statement page that [page] started for its result and hands the result back. */
        fun agreeToStatementOf(page: Activity) {
            // Takes the start-for-result the page queued. The assertion below fails if the page
            // started something other than the statement page.
            val request = shadowOf(page).nextStartedActivityForResult
            assertEquals("sharescreen.intent.action.STATEMENT", request.intent.action)
            // Clearing the queue keeps later nextStartedActivity reads on the page from seeing
            // this statement launch.
            shadowOf(page).clearNextStartedActivities()
            // A copy of the request's intent starts the statement page, so it gets the same action
            // and extras the page sent.
            val statement = Robolectric.buildActivity(StatementDialogActivity::class.java, Intent(request.intent)).setup().get()
            ShadowDialog.getLatestDialog().findViewById<View>(com.support.statement.R.id.coui_statement_confirm).performClick()
            // Runs the confirm click's posted work before the result code and result intent are
            // read.
            shadowOf(Looper.getMainLooper()).idle()
            // Hands the statement page's code and intent back to the page under the original
            // request, so the page continues on to signing in.
            shadowOf(page).receiveResult(request.intent, shadowOf(statement).resultCode, shadowOf(statement).resultIntent)
        }
    }

    /**
     * Opens the statement page with no launch intent and clicks the given dialog button. It then
     * advances the main looper 200 ms, so work the click posts, even work delayed by up to that
     * long, runs before the caller checks.
     */
    private fun answer(button: Int): Activity {
        val activity = Robolectric.buildActivity(StatementDialogActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        return activity
    }

    @Test
    fun agreeIsRecordedAndReturnedOk() {
        val activity = answer(com.support.statement.R.id.coui_statement_confirm)
        assertTrue(GlobalContext.get().get<StatementRepository>().isAgreed())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun disagreeIsRecordedAndReturnedCanceled() {
        val activity = answer(com.support.statement.R.id.coui_statement_exit)
        assertFalse(GlobalContext.get().get<StatementRepository>().isAgreed())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun stillUseDialogShowsItsTextAndStartKeepsBasicFunctions() {
        // On a phone, refusing the statement asks whether to keep using the basic functions.
        val app = RuntimeEnvironment.getApplication()
        // With telephony declared, a refusal leaves a second AlertDialog as the latest dialog. The
        // lines below read that dialog.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        val activity = answer(com.support.statement.R.id.coui_statement_exit)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message must show as rendered text, with no raw <u> markup left in what the TextView
        // displays.
        assertFalse(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("<u>"))
        // The button that says "Start" starts with the basic functions.
        listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE).map { dialog.getButton(it) }
            .first { it.text == app.getString(R.string.ss_statement_start_use) }.performClick()
        // Lets the Start click record the agreement and set RESULT_OK before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        assertTrue(GlobalContext.get().get<StatementRepository>().isAgreed())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
