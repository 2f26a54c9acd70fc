package com.coloros.sharescreen.statemanager

import android.content.Intent
import android.os.Looper
import android.telephony.PreciseCallState
import android.telephony.TelephonyManager
import app.callback.ShareCallback
import app.connect.ConnectCallback
import com.coloros.sharescreen.TwoPhones
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.common.utils.ValueListener
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import com.coloros.sharescreen.statemanager.phonestate.LocalPreciseCallState
import com.coloros.sharescreen.statemanager.phonestate.PreciseCallStateWrapper
import com.coloros.sharescreen.statemanager.ringtone.RingtonePlayer
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import ringtone.IRingtoneManager

/**
 * The state manager through a share between two phones (this app is phone A of [TwoPhones]; B
 * invites A to show its screen): share state and engine events reach its listeners, the ringtone
 * rings while A is invited and stops once connected, A's screen resolution reaches B, and a call
 * answered during the share is noticed.
 */
@RunWith(RobolectricTestRunner::class)
class StateManagerTest {

    private val phones = TwoPhones()

    @After
    fun tearDown() = phones.stop()

    @Test
    fun aShareGoesThroughTheStateManagerToItsListeners() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val manager = StateManager.getInstance()
        val seen = CopyOnWriteArrayList<ShareState>()
        manager.shareState.addShareStateListener(object : ValueListener<ShareState> {
            override fun onChange(value: ShareState) { seen += value }
        })
        val heard = CopyOnWriteArrayList<Any>()
        val listener = object : ConnectCallback {
            override fun onConnectSuccessSync() { heard += "connected" }
            override fun onNotice(noticeReason: NoticeReason) { heard += noticeReason }
        }
        manager.setCallback(listener)

        val b = phones.b
        b.listen()
        b.invite(ShareType.WATCH_SCREEN_SEND, "room-state")
        phones.await("B in the room") { "entered" in b.events }
        // A's session service for the invitation: the state manager listens to the engine, A waits
        // (its in-calling page sets the engine up), the ringtone rings and calls are listened to.
        manager.initOrtcState()
        phones.a.receive(ShareType.WATCH_SCREEN_RECEIVE, "room-state")
        GlobalContext.get().get<ShareCallback>().onStateChanged(IRingtoneManager.CHARACTER_MEDIA_RECEIVER)
        manager.refreshPhoneState()
        phones.await("ringing while invited") { ShareState.WAITING in seen && RingtonePlayer.isPlaying() }

        // A accepts with its screen capture: the share connects, the ringtone stops.
        phones.await("A's engine ready") { "ready" in phones.a.events }
        phones.a.accept("room-state", Intent())
        phones.await("connected") { "connected" in heard && ShareState.CONNECTED in seen && "connected" in b.events }
        phones.await("the ringtone stopped") { !RingtonePlayer.isPlaying() }

        // A's screen resolution reaches B (type 8 on the wire).
        val resolution = ScreenSizeUtils.getScreenResolutionKey(phones.app)
        DataTransferUtils.sendScreenSizeResolution(resolution)
        phones.await("the resolution at B") { TransferData.ResolutionData(resolution) in b.received() }
        assertTrue(b.events.any { it.startsWith("data:") && "\"data_transfer_type\":8" in it })

        // A call rings (no notice: not speaking yet), then is answered: the listeners hear of it.
        val handler = manager.phoneStateManager.stateHandler
        val idle = TelephonyManager.CALL_STATE_IDLE
        handler.dispatchCallState(LocalPreciseCallState(PreciseCallState.PRECISE_CALL_STATE_INCOMING, idle, idle))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(heard.none { it is NoticeReason })
        handler.dispatchCallState(LocalPreciseCallState(idle, PreciseCallStateWrapper.activeState, idle))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(NoticeReason.THIS_SIDE_CALL_STATE_CHANGED), heard.filterIsInstance<NoticeReason>())
        assertTrue(manager.isPhoneSharing())

        // The session service's release.
        manager.restorePhoneState()
        manager.resetOrtcState()
        phones.await("NONE") { seen.last() == ShareState.NONE }
        manager.removeCallback(listener)
    }
}
