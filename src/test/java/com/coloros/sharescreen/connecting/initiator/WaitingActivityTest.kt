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
import com.coloros.sharescreen.sharing.widget.AutoSizeTextureView
import com.coloros.sharescreen.view.ShareScreenMainActivity
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.connect.InvitationResponseStatus
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import java.time.Duration
import kotlinx.coroutines.runBlocking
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
 * The waiting page the start page opened gets the room ready and starts the session service,
 * shares the link by SMS through the server, asks for screen capture and hands it to the media
 * session; the invitee's phone (a second engine) accepts and watches, and the share ends on both.
 */
@RunWith(RobolectricTestRunner::class)
class WaitingActivityTest {

    private val bed = InitiatorTestBed()
    private val phones = bed.phones

    @After
    fun tearDown() = bed.stop()

    private fun startedServices() = generateSequence { shadowOf(bed.app).nextStartedService }.toList()

    /** A (13800000001) invites 13800000002 from the start page; the waiting page it opens runs as phone A. */
    private fun waitingPage(): WaitingActivity {
        bed.login("13800000002")
        bed.login("13800000001")
        val start = Robolectric.buildActivity(StartShareActivity::class.java,
            Intent("sharescreen.intent.action.START_SHARE").putExtra("share_type", "APPLY_SCREEN_SEND")).setup().get()
        bed.idleUntil { ShadowDialog.getLatestDialog() != null }
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        input.findViewById<EditText>(R.id.edit_input)!!.setText("13800000002")
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        bed.idleUntil { shadowOf(start).peekNextStartedActivity() != null }
        val waiting = phones.a.run {
            Robolectric.buildActivity(WaitingActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        }
        // Once the room is ready the page starts the session service, which the system then runs.
        var connecting: Intent? = null
        bed.idleUntil { startedServices().firstOrNull { it.action == CONNECTING }?.also { connecting = it } != null }
        Robolectric.buildService(ConnectingService::class.java, connecting).create().startCommand(0, 1)
        return waiting
    }

    @Test
    fun waitingPageStartsTheShareTheInviteeWatchesAndItEndsOnBoth() {
        shadowOf(bed.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.mms" })
        val waiting = waitingPage()
        val roomId = RequestRecordInfo.assistanceApply.roomId

        // Link invitation: the panel's SMS item has the server text the link to the invitee.
        waiting.findViewById<View>(R.id.tv_link_invitation).performClick()
        val sms = ShadowDialog.getLatestDialog().window!!.decorView.allViews.first { it is LinkItemView && it.isVisible }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the click debounce
        sms.performClick()
        bed.idleUntil { bed.server.messagesTo("13800000002").isNotEmpty() }
        assertTrue(bed.server.messagesTo("13800000002").single().contains(RequestRecordInfo.assistanceApply.shortLink))

        // Screen capture is asked for and granted; the media service gets it.
        bed.idleUntil { shadowOf(waiting).peekNextStartedActivityForResult() != null }
        val capture = shadowOf(waiting).nextStartedActivityForResult
        shadowOf(waiting).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        assertTrue(startedServices().any { it.action == "sharescreen.intent.action.MEDIA_FOREGROUND_SERVICE" })

        // The invitee accepts on the other phone and watches; A's screen reaches B's renderer.
        val b = phones.b
        b.listen()
        b.receive(ShareType.APPLY_SCREEN_RECEIVE, roomId)
        phones.await("B's engine ready") { "ready" in b.events }
        b.accept(roomId)
        b.watch(AutoSizeTextureView(bed.app))
        phones.await("B connected and A's screen on B's renderer") {
            "connected" in b.events && "firstFrame" in b.events && b.events.any { it.startsWith("resolution:") }
        }
        phones.await("the waiting page closes once connected") { waiting.isFinishing }
        // An invitation from the home page goes on to the launcher's home.
        assertTrue(generateSequence { shadowOf(waiting).nextStartedActivity }.any { it.hasCategory(Intent.CATEGORY_HOME) })

        // B ends the share; A's session ends and its engine is torn down.
        b.endShare()
        phones.await("A's engine torn down") { phones.a.controller.getDisplayId() == 0 && !phones.a.controller.isConnected() }
    }

    @Test
    fun theInviteeRefusesAndThePollingShowsIt() {
        val waiting = waitingPage()
        runBlocking {
            bed.koin.get<RequestApi>().uploadResult(mapOf("instructionId" to RequestRecordInfo.assistanceApply.instructionId,
                "status" to "5", "packageName" to bed.app.packageName))
        }
        phones.await("the refusal shown") { waiting.viewModel.responseStatus.value == InvitationResponseStatus.RECEIVER_REFUSED }
        assertEquals(InvitationResponseStatus.RECEIVER_REFUSED, waiting.viewModel.responseStatus.value)
    }

    private companion object {
        const val CONNECTING = "sharescreen.intent.action.CONNECTING_SERVICE"
    }

    /**
     * Home page's invitation to a number that doesn't answer: the session service the
     * waiting page started runs out its minute, and the page goes back to the home page with
     * extra_receiver_not_response, which re-opens the start page.
     */
    @Test
    fun unansweredInvitationFromTheHomePageGoesBackToTheHomePage() {
        val waiting = waitingPage()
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
    }
}
