package com.coloros.sharescreen.sharing

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.connect.ShareController
import com.coloros.sharescreen.sharing.view.PreviewActivity
import com.coloros.sharescreen.statemanager.StateManager
import com.oplus.sharescreen.data.state.ConnectStateImpl
import com.coloros.sharescreen.statemanager.FakeEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import share.ShareStateHolder

@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {

    private val calls = FakeEngine.calls

    @Test
    fun previewShowsStreamTogglesAndEndsTheShare() {
        loadKoinModules(module {
            single<ShareController> { FakeEngine.controller }
            single<ShareStateHolder> { ConnectStateImpl() }
        })
        // The session service registers the state manager on the engine as a share starts.
        StateManager.getInstance().initOrtcState()
        val intent = Intent("sharescreen.intent.action.PREVIEW").putExtra("inviter_name", "Alice")
        val activity = Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()

        assertEquals("Alice", activity.supportActionBar?.title)
        val texture = activity.getPreviewContentView().textureView
        assertTrue(calls.any { it.first == "setRemoteView" && it.second === texture })

        activity.onOptionsItemSelected(RoboMenuItem(R.id.fullscreen))
        assertTrue(activity.isFullScreenOf())

        activity.findViewById<android.view.View>(R.id.microphone).performClick()
        assertTrue(calls.any { it.first == "setMuted" })

        // Asking for control: confirm the request dialog; request state 1 goes out.
        activity.findViewById<android.view.View>(R.id.id_remote_control).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(calls.any { it.first == "sendMessage" && "\"requestControlState\":1" in it.second as String })

        // The other side grants control: its message arrives through the engine's listener.
        FakeEngine.listeners.distinct().forEach { it.onReceiveString("{\"data_transfer_type\":2,\"data\":{\"allowControl\":true}}") }
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(calls.any { it.first == "setControlEnabled" && it.second == true })
        assertTrue(activity.findViewById<android.view.View>(R.id.id_remote_control).isSelected)

        activity.endScreenSharing()
        assertTrue(calls.any { it.first == "canHangUp" })
        assertTrue(activity.isFinishing)
    }
}
