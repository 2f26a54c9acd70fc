package com.coloros.sharescreen.statemanager

import android.os.Looper
import android.telephony.PreciseCallState
import android.telephony.TelephonyManager
import app.callback.ShareCallback
import app.connect.ConnectCallback
import app.connect.ShareController
import com.coloros.sharescreen.common.utils.ValueListener
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferManager
import com.coloros.sharescreen.statemanager.ortcstate.ORTCState
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import com.oplus.sharescreen.data.state.ConnectStateImpl
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import com.coloros.sharescreen.statemanager.phonestate.LocalPreciseCallState
import com.coloros.sharescreen.statemanager.phonestate.PreciseCallStateWrapper
import com.coloros.sharescreen.statemanager.ringtone.RingtonePlayer
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import ringtone.IRingtoneManager
import share.ShareStateHolder

/** The engine as the state manager sees it: records what is sent to it and who listens. */
object FakeEngine {
    val calls = CopyOnWriteArrayList<Pair<String, Any?>>()
    val listeners = CopyOnWriteArrayList<ConnectCallback>()
    val controller = Proxy.newProxyInstance(
        ShareController::class.java.classLoader, arrayOf(ShareController::class.java)
    ) { _, method, args ->
        val arg = args?.firstOrNull()
        if (method.name == "addListener") listeners += arg as ConnectCallback
        calls += method.name to arg
        when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            String::class.java -> ""
            else -> null
        }
    } as ShareController
}

@RunWith(RobolectricTestRunner::class)
class StateManagerTest {

    @Before
    fun engine() {
        loadKoinModules(module {
            single<ShareController> { FakeEngine.controller }
            single<ShareStateHolder> { ConnectStateImpl() }
        })
        FakeEngine.calls.clear()
        // The app may have made the state manager before this engine was loaded.
        StateManager.getInstance().ortcState = ORTCState(StateManager.getInstance().shareState, FakeEngine.controller)
    }

    private fun awaitTrue(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(check())
    }

    @Test
    fun shareWaitingConnectedNoneNotifiesListeners() {
        val manager = StateManager.getInstance()
        val seen = CopyOnWriteArrayList<ShareState>()
        manager.shareState.addShareStateListener(object : ValueListener<ShareState> {
            override fun onChange(value: ShareState) { seen += value }
        })
        var connected = false
        val listener = object : ConnectCallback {
            override fun onConnectSuccessSync() { connected = true }
        }
        manager.setCallback(listener)
        manager.initOrtcState()

        manager.shareState.shareState = ShareState.WAITING
        awaitTrue { ShareState.WAITING in seen }
        FakeEngine.listeners.forEach { it.onConnectSuccessSync() }
        manager.shareState.shareState = ShareState.CONNECTED
        awaitTrue { ShareState.CONNECTED in seen }
        assertTrue(connected)

        manager.resetOrtcState()
        awaitTrue { ShareState.NONE in seen }
        manager.removeCallback(listener)
    }

    @Test
    fun answeringCallDuringShareNoticesListeners() {
        val manager = StateManager.getInstance()
        val notices = CopyOnWriteArrayList<NoticeReason>()
        val listener = object : ConnectCallback {
            override fun onNotice(noticeReason: NoticeReason) { notices += noticeReason }
        }
        manager.setCallback(listener)
        manager.refreshPhoneState()
        val handler = manager.phoneStateManager.stateHandler
        val idle = TelephonyManager.CALL_STATE_IDLE

        // ringing only: not speaking yet, nothing is sent
        handler.dispatchCallState(LocalPreciseCallState(PreciseCallState.PRECISE_CALL_STATE_INCOMING, idle, idle))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notices.isEmpty())

        // answered: the share hears of this side's call
        handler.dispatchCallState(LocalPreciseCallState(idle, PreciseCallStateWrapper.activeState, idle))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(NoticeReason.THIS_SIDE_CALL_STATE_CHANGED), notices)
        assertTrue(manager.isPhoneSharing())
        manager.restorePhoneState()
        manager.removeCallback(listener)
    }

    @Test
    fun resolutionMessageRoundTripsThroughDataTransferUtils() {
        DataTransferUtils.sendScreenSizeResolution("1080*2400")
        val sent = FakeEngine.calls.filter { it.first == "sendMessage" }.map { it.second as String }
        var received: TransferData? = null
        DataTransferManager.getInstance().parseRemoteData(sent.last(), object : DataTransferManager.TransferDataCallback {
            override fun onTransferData(data: TransferData) { received = data }
        })
        assertEquals(TransferData.ResolutionData("1080*2400"), received)
        assertTrue(sent.last().contains("\"data_transfer_type\":8"))
    }

    @Test
    fun ringtoneRingsWhileWaitingAndStopsOnConnect() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val manager = StateManager.getInstance()
        val ringtone = GlobalContext.get().get<ShareCallback>()
        manager.initOrtcState()

        // As the session service does for an invitation received: WAITING, then the ringtone.
        manager.shareState.shareState = ShareState.WAITING
        ringtone.onStateChanged(IRingtoneManager.CHARACTER_MEDIA_RECEIVER)
        awaitTrue { RingtonePlayer.isPlaying() }

        FakeEngine.listeners.distinct().forEach { it.onConnectSuccessSync() }
        manager.shareState.shareState = ShareState.CONNECTED
        awaitTrue { !RingtonePlayer.isPlaying() }
        manager.resetOrtcState()
        ringtone.onStopped()
    }
}
