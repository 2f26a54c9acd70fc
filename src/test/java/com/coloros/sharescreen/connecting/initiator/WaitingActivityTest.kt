package com.coloros.sharescreen.connecting.initiator

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import androidx.core.view.allViews
import androidx.core.view.isVisible
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.link.view.LinkItemView
import com.coloros.sharescreen.sharing.widget.AutoSizeTextureView
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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

    @Test
    fun waitingPageStartsTheShareTheInviteeWatchesAndItEndsOnBoth() {
        shadowOf(bed.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.mms" })
        val waiting = bed.waitingPage()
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
        assertTrue(bed.startedServices().any { it.action == "sharescreen.intent.action.MEDIA_FOREGROUND_SERVICE" })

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
}
