package com.coloros.sharescreen.sharing

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.coloros.sharescreen.TwoPhones
import com.coloros.sharescreen.sharing.view.PreviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/**
 * A asked to watch B's screen; once the share connects, the preview page shows B's stream,
 * toggles, asks for control through the media session and hears B's grant.
 */
@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {

    private val phones = TwoPhones()

    @After
    fun tearDown() = phones.stop()

    @Test
    fun previewShowsTheStreamTogglesAsksForControlAndEndsTheShare() {
        phones.aWatchesB("room-preview")
        val b = phones.b

        val intent = Intent("sharescreen.intent.action.PREVIEW").putExtra("inviter_name", "Alice")
        val activity = Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
        assertEquals("Alice", activity.supportActionBar?.title)
        phones.await("B's first frame on the preview") { activity.viewModel.loading.value == false }

        activity.onOptionsItemSelected(RoboMenuItem(R.id.fullscreen))
        assertTrue(activity.isFullScreenOf())

        val microphone = activity.viewModel.microphoneState.value
        activity.findViewById<android.view.View>(R.id.microphone).performClick()
        assertNotEquals(microphone, activity.viewModel.microphoneState.value)

        // Asking for control: confirm the request dialog; request state 1 reaches B.
        activity.findViewById<android.view.View>(R.id.id_remote_control).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phones.await("the request at B") { b.events.any { "\"requestControlState\":1" in it } }

        // B grants control: its message comes back through the media session.
        b.controller.sendMessage("{\"data_transfer_type\":2,\"data\":{\"allowControl\":true}}")
        phones.await("control granted") { activity.findViewById<android.view.View>(R.id.id_remote_control).isSelected }

        activity.endScreenSharing()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
