package com.coloros.sharescreen.connecting.initiator

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.allViews
import androidx.core.view.isVisible
import app.network.RequestApi
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.initiator.view.StartShareActivity
import com.coloros.sharescreen.connecting.initiator.view.WaitingActivity
import com.coloros.sharescreen.connecting.link.view.LinkItemView
import com.coloros.sharescreen.sharing.service.ConnectingService
import com.coloros.sharescreen.view.ShareScreenMainActivity
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ortc.OrtcSignalServer

/**
 * J4: the waiting page the start page opened gets the room ready, asks for screen capture and starts
 * the media service, shares the link by SMS through the server and polls the invitee's answer.
 */
@RunWith(RobolectricTestRunner::class)
class WaitingActivityTest {

    private val bed = InitiatorTestBed()

    @After
    fun tearDown() = bed.stop()

    private fun startedServices() = generateSequence { shadowOf(bed.app).nextStartedService }.map { it.action }.toList()

    @Test
    fun waitingPageStartsTheShareSendsTheLinkAndPollsTheAnswer() {
        loadKoinModules(module { single { bed.controller } })
        shadowOf(bed.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.mms" })
        bed.login("13800000002")
        bed.login("13800000001")
        // The start page applies for the number and hands over to the waiting page.
        val start = Robolectric.buildActivity(StartShareActivity::class.java,
            Intent("sharescreen.intent.action.START_SHARE").putExtra("share_type", "APPLY_SCREEN_SEND")).setup().get()
        bed.idleUntil { ShadowDialog.getLatestDialog() != null }
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        input.findViewById<EditText>(R.id.edit_input)!!.setText("13800000002")
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        bed.idleUntil { shadowOf(start).peekNextStartedActivity() != null }

        val waiting = Robolectric.buildActivity(WaitingActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        val roomId = RequestRecordInfo.assistanceApply.roomId
        assertTrue(bed.calls.contains("sendToPeer" to roomId))
        assertTrue("sharescreen.intent.action.CONNECTING_SERVICE" in startedServices())

        // The session service is up: screen capture is asked for, and once granted the media service starts.
        bed.idleUntil { shadowOf(waiting).peekNextStartedActivityForResult() != null }
        val capture = shadowOf(waiting).nextStartedActivityForResult
        shadowOf(waiting).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        assertTrue("sharescreen.intent.action.MEDIA_FOREGROUND_SERVICE" in startedServices())
        assertTrue(bed.calls.any { it.first == "handleResult" })

        // Link invitation: the panel's SMS item has the server text the link to the invitee.
        waiting.findViewById<View>(R.id.tv_link_invitation).performClick()
        val sms = ShadowDialog.getLatestDialog().window!!.decorView.allViews.first { it is LinkItemView && it.isVisible }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the click debounce
        sms.performClick()
        bed.idleUntil { bed.server.messagesTo("13800000002").isNotEmpty() }
        assertTrue(bed.server.messagesTo("13800000002").single().contains(RequestRecordInfo.assistanceApply.shortLink))

        // The invitee refuses; the page's polling hears it and hangs up.
        runBlocking {
            bed.koin.get<RequestApi>().uploadResult(mapOf("instructionId" to RequestRecordInfo.assistanceApply.instructionId,
                "status" to "5", "packageName" to bed.app.packageName))
        }
        bed.idleUntil { bed.calls.contains("canHangUp" to HangupReason.OTHER_SIDE_REFUSE) }
        assertTrue(bed.calls.contains("canHangUp" to HangupReason.OTHER_SIDE_REFUSE))
    }

    /**
     * Home page's invitation to a number that doesn't answer (issue 25): the host runs the session
     * service the waiting page started (real engine, signalling stand-in); its minute runs out, the
     * page goes back to the home page with extra_receiver_not_response, which re-opens the start page.
     */
    @Test
    fun unansweredInvitationFromTheHomePageGoesBackToTheHomePage() {
        val signalling = OrtcSignalServer.start()
        bed.login("13800000002")
        bed.login("13800000001")
        val start = Robolectric.buildActivity(StartShareActivity::class.java,
            Intent("sharescreen.intent.action.START_SHARE").putExtra("share_type", "APPLY_SCREEN_SEND")).setup().get()
        bed.idleUntil { ShadowDialog.getLatestDialog() != null }
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        input.findViewById<EditText>(R.id.edit_input)!!.setText("13800000002")
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        bed.idleUntil { shadowOf(start).peekNextStartedActivity() != null }
        val waiting = Robolectric.buildActivity(WaitingActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        val started = generateSequence { shadowOf(bed.app).nextStartedService }
        val session = Robolectric.buildService(ConnectingService::class.java,
            started.first { it.action == "sharescreen.intent.action.CONNECTING_SERVICE" }).create().startCommand(0, 1)

        var home: Intent? = null
        repeat(9) {
            bed.idleUntil {
                home = home ?: generateSequence { shadowOf(waiting).nextStartedActivity }
                    .firstOrNull { it.action == "coloros.intent.action.SHARE_SCREEN" }
                home != null
            }
        }
        assertTrue(home!!.getBooleanExtra("extra_receiver_not_response", false))
        val main = Robolectric.buildActivity(ShareScreenMainActivity::class.java, home).setup().get()
        val again = shadowOf(main).nextStartedActivity
        assertEquals("sharescreen.intent.action.START_SHARE", again.action)
        assertTrue(again.getBooleanExtra("extra_receiver_not_response", false))
        session.destroy()
        signalling.stop()
    }
}
