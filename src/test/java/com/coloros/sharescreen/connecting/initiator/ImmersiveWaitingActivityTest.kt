/*
 * Drives the in-app start page end to end on the shared test bed. Both accounts sign in, the
 * invitee's number is typed into the dialog, and the next page must resolve to the immersive
 * waiting page. That page is then built as phone A, and it must start the connecting service and
 * ask for screen capture. Once the capture is granted, it must finish.
 */
package com.coloros.sharescreen.connecting.initiator

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.initiator.view.ImmersiveStartShareActivity
import com.coloros.sharescreen.connecting.initiator.view.ImmersiveWaitingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The in-app (immersive) start page applies through the server and opens the immersive waiting
 * page, which gets the room ready, asks for screen capture and closes once the media service has it.
 */
@RunWith(RobolectricTestRunner::class)
class ImmersiveWaitingActivityTest {

    private val bed = InitiatorTestBed()

    @After
    fun tearDown() = bed.stop()

    @Test
    fun immersiveStartOpensTheImmersiveWaitingPageWhichHandsTheCaptureToTheMediaService() {
        // The invitee logs in first and the initiator last, because each login sets the account's
        // access token and the last one wins.
        bed.login("13800000002")
        bed.login("13800000001")
        // The extra_for_immersive flag picks the immersive flow on the same share type that the
        // plain start page uses.
        val start = Robolectric.buildActivity(ImmersiveStartShareActivity::class.java,
            Intent("sharescreen.intent.action.IMMERSIVE_START_SHARE").putExtra("share_type", "APPLY_SCREEN_SEND")
                .putExtra("extra_for_immersive", true)).setup().get()
        // The dialog appears only after the main looper has run, so the bed idles until one
        // exists.
        bed.idleUntil { ShadowDialog.getLatestDialog() != null }
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        input.findViewById<EditText>(R.id.edit_input)!!.setText("13800000002")
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        bed.idleUntil { shadowOf(start).peekNextStartedActivity() != null }

        // The intent gets the app's package so the package manager can resolve it, which shows
        // which component the flow actually targets.
        val next = shadowOf(start).nextStartedActivity.setPackage(bed.app.packageName)
        assertEquals(ImmersiveWaitingActivity::class.java.name,
            bed.app.packageManager.resolveActivity(next, 0)!!.activityInfo.name)
        // Built inside run on phones.a, the same way the bed builds its plain waiting page.
        val waiting = bed.phones.a.run { Robolectric.buildActivity(ImmersiveWaitingActivity::class.java, next).setup().get() }
        // The media session has its room ready: the page starts the session service.
        val started = mutableListOf<String?>()
        val connecting = "sharescreen.intent.action.CONNECTING_SERVICE"
        // Each pass drains every queued service start into started. Checking the accumulated list
        // keeps a start drained in an earlier pass from being missed.
        bed.idleUntil { started.addAll(generateSequence { shadowOf(bed.app).nextStartedService }.map { it.action }); connecting in started }
        assertTrue(connecting in started)

        bed.idleUntil { shadowOf(waiting).peekNextStartedActivityForResult() != null }
        val capture = shadowOf(waiting).nextStartedActivityForResult
        // The capture request is answered with RESULT_OK and an empty intent, the granted case
        // after which the page must finish.
        shadowOf(waiting).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        bed.idleUntil { waiting.isFinishing }
        assertTrue(waiting.isFinishing)
    }
}
