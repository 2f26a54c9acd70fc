package com.coloros.sharescreen.statemanager

import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import app.callback.ShareCallback
import app.connect.ConnectCallback
import app.connect.ShareController
import com.coloros.sharescreen.common.utils.ValueListener
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferManager
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import com.coloros.sharescreen.statemanager.ringtone.RingtoneManagerImpl
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        loadKoinModules(module { single<ShareController> { FakeEngine.controller } })
        FakeEngine.calls.clear()
    }

    private fun awaitTrue(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(check())
    }

    @Test
    fun shareWaitingConnectedNoneNotifiesListenersAndDrivesRingtone() {
        val koin = GlobalContext.get()
        val shareState = koin.get<ShareStateHolder>()
        val seen = CopyOnWriteArrayList<ShareState>()
        shareState.addShareStateListener(object : ValueListener<ShareState> {
            override fun onChange(value: ShareState) { seen += value }
        })
        var connected = false
        val manager = StateManager.getInstance()
        manager.setCallback(object : ConnectCallback {
            override fun onConnectSuccessSync() { connected = true }
        })
        manager.initOrtcState()
        val ringtone = koin.get<ShareCallback>() as RingtoneManagerImpl

        shareState.shareState = ShareState.WAITING
        ringtone.onStateChanged(IRingtoneManager.CHARACTER_MEDIA_RECEIVER)
        awaitTrue { ShareState.WAITING in seen }
        assertTrue(ringtone.isStarted())

        FakeEngine.listeners.forEach { it.onConnectSuccessSync() }
        shareState.shareState = ShareState.CONNECTED
        awaitTrue { ShareState.CONNECTED in seen }
        assertTrue(connected)
        assertTrue(ringtone.isConnected())

        manager.resetOrtcState()
        ringtone.onStopped()
        awaitTrue { ShareState.NONE in seen }
        assertFalse(ringtone.isStarted())
        assertEquals(ShareState.NONE, shareState.shareState)
    }

    @Test
    fun offHookCallDuringShareAsksEngineToHangUp() {
        StateManager.getInstance().refreshPhoneState()
        val telephony = RuntimeEnvironment.getApplication()
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("canHangUp" to HangupReason.SELF_INCALL in FakeEngine.calls)
        StateManager.getInstance().restorePhoneState()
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
}
