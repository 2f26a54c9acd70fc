/*
 * Drives ShareScreenTileService directly, as the system would call it. The first test changes
 * ShareStateHolder's state and polls until the tile's state follows, then checks that a tap with
 * nothing running creates a PendingIntent for the main activity. The second sets up a connected
 * watch share between TwoPhones and ends it through the tile's dialog, expecting A to hang up with
 * END_SHARING and B to see the disconnect. Every check polls through await, since the changes
 * arrive from other threads.
 */
package com.coloros.sharescreen.service

import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.service.quicksettings.Tile
import androidx.appcompat.app.AlertDialog
import com.coloros.sharescreen.TwoPhones
import com.coloros.sharescreen.view.ShareScreenMainActivity
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import share.ShareStateHolder

/** The quick-settings tile follows the share state; a tap opens the screen TileIntentUtil picks. */
@RunWith(RobolectricTestRunner::class)
class ShareScreenTileServiceTest {

    @Test
    fun tileFollowsShareStateAndTapOpensMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        val tile = Robolectric.buildService(ShareScreenTileService::class.java).create().get()
        val state = GlobalContext.get().get<ShareStateHolder>()
        tile.onStartListening()
        // With the holder still in its initial state, the tile starts inactive.
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        // The state holder tells its listeners from a background dispatcher.
        state.shareState = ShareState.WAITING
        // WAITING must turn the tile active; returning to NONE must turn it back to inactive.
        await { tile.qsTile.state == Tile.STATE_ACTIVE }
        state.shareState = ShareState.NONE
        await { tile.qsTile.state == Tile.STATE_INACTIVE }

        // Idle, the tap builds the launch of the main screen (TileIntentUtil: nothing running).
        tile.onClick()
        val main = Intent(app, ShareScreenMainActivity::class.java)
        // With FLAG_NO_CREATE, getActivity returns null unless a matching PendingIntent with
        // request code 0 already exists, so a non-null result shows that the tap built one for
        // this intent.
        await { PendingIntent.getActivity(app, 0, main, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE) != null }
    }

    @Test
    fun endingAConnectedShareFromTheTileHangsUpAsEnded() {
        val phones = TwoPhones()
        // The finally block stops both phones even when a wait fails.
        try {
            phones.a.listen()
            phones.b.listen()
            phones.a.invite(ShareType.WATCH_SCREEN_SEND, "room-tile")
            phones.await("A in the room") { "entered" in phones.a.events }
            phones.b.receive(ShareType.WATCH_SCREEN_RECEIVE, "room-tile")
            phones.await("B's engine ready") { "ready" in phones.b.events }
            phones.b.accept("room-tile", Intent())
            phones.await("both connected") { phones.both { "connected" in it.events } }

            // A new tile service is tapped while the share is connected; the dialog it shows is
            // ended with its neutral button.
            Robolectric.buildService(ShareScreenTileService::class.java).create().get().onClick()
            phones.await("the end-share dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
            phones.await("the share ended at B") { "disconnected" in phones.b.events }
            // The event list is the failure message, so a miss shows what A did.
            assertTrue(phones.a.events.toString(), "hangUp:END_SHARING" in phones.a.events)
        } finally {
            phones.stop()
        }
    }

    /**
     * Polls up to 500 times at 20 ms intervals, about ten seconds; the final assertTrue checks
     * once more, so a timeout fails as an assertion.
     */
    private fun await(condition: () -> Boolean) {
        for (i in 0 until 500) {
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue(condition())
    }
}
