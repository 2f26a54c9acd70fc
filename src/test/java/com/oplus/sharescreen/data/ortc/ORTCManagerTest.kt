package com.oplus.sharescreen.data.ortc

import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.provider.Settings
import app.connect.ConnectCallback
import app.connect.ShareController
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import app.account.TokenSource
import com.coloros.sharescreen.common.utils.UserIdUtil
import com.oplus.sharescreen.data.account.AccountManager
import com.oplus.sharescreen.data.config.DeviceConfig
import com.oplus.sharescreen.data.request.RequestRepository
import com.oplus.sharescreen.data.state.ConnectStateImpl
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import connect.SwitchCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import share.ShareStateHolder
import stubs.assistance.AssistanceServer
import stubs.ortc.OrtcSignalServer

/**
 * The media session (J11) through the ShareController Koin gives the app.
 */
@RunWith(RobolectricTestRunner::class)
class ORTCManagerTest {

    private val controller get() = GlobalContext.get().get<ShareController>()

    private lateinit var signalling: OrtcSignalServer
    private lateinit var assistance: AssistanceServer

    @Before
    fun setUp() {
        signalling = OrtcSignalServer.start()
        assistance = AssistanceServer.start(RuntimeEnvironment.getApplication())
        // Every device has one; the user id the engines join with starts from it.
        Settings.Secure.putString(
            RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c"
        )
        // The app's module (di/AppModuleKt) joins the Application's Koin start once all its classes
        // build; until then the lines the session needs are loaded here.
        if (GlobalContext.get().getOrNull<ShareController>() == null) {
            loadKoinModules(module {
                single<TokenSource> { AccountManager() }
                single<DeviceInfoProvider> { DeviceConfig(get()) }
                single<RequestApi> { RequestRepository(get()) }
                single<ShareStateHolder> { ConnectStateImpl() }
                single<ShareController> { ORTCManagerImpl() }
            })
        }
    }

    @After
    fun tearDown() {
        System.clearProperty("assistance.appSecret")
        assistance.stop()
        signalling.stop()
    }

    /** What one side's listener heard. */
    private class Side : ConnectCallback, SwitchCallback {
        val events: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
        @Volatile var touch: MotionEvent? = null
        override fun onReady() { events += "ready" }
        override fun onAlreadyCreated() { events += "already" }
        override fun onTokenError() { events += "tokenError" }
        override fun onConnectSuccessSync() { events += "connected" }
        override fun onReceiveString(dataString: String) { events += "data:$dataString" }
        override fun onRemoteMotionEvent(motionEvent: MotionEvent) { touch = motionEvent }
        override fun onHangUp(reason: HangupReason) { events += "hangUp:$reason" }
        override fun onDisconnected() { events += "disconnected" }
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Each phone has its own user id; in this one process the id the app keeps is set per side (in
     * the preferences UserIdUtil opened first, which an earlier test's Application may own).
     */
    private fun asUser(id: String) {
        val pref = UserIdUtil::class.java.getDeclaredField("userIdPreference").apply { isAccessible = true }.get(UserIdUtil)
        (pref.javaClass.getMethod("getPreferences").invoke(pref) as SharedPreferences).edit()
            .putString("user_id_preference", id).commit()
    }

    /**
     * The viewer (Koin's controller, the master) and the sharer (a second manager, as on the other
     * phone) enter one room with the given engine version through the signalling stand-in, both
     * connect, the viewer's data string and touch reach the sharer, and a hang-up ends both.
     */
    private fun shareOneRoom(version: Int) {
        val state = GlobalContext.get().get<ShareStateHolder>()
        state.shareType = ShareType.WATCH_SCREEN_RECEIVE
        val viewer = controller
        val sharer: ShareController = ORTCManagerImpl()
        val v = Side()
        val s = Side()
        listOf(Triple(viewer, v, "10000001"), Triple(sharer, s, "10000002")).forEach { (side, events, id) ->
            asUser(id)
            side.addListener(events)
            side.setFrameRate(version)
            side.requestRole(side === viewer, events)
        }
        await("both engines") { "ready" in v.events && "ready" in s.events }
        asUser("10000003")
        viewer.sendToPeer("room-$version", null)
        sharer.sendToPeer("room-$version", Intent())
        // Each side is ready and, once it hears the other is, turns its microphone on.
        listOf(viewer, sharer).forEach { it.disconnect() }
        await("each side hears the other") { listOf(viewer, sharer).all { (it as ORTCManagerImpl).isPeerReadyState() } }
        listOf(viewer, sharer).forEach { it.setMuted(true) }
        await("both sides connected") { "connected" in v.events && "connected" in s.events }
        // The engine in use (the media version): with none set, V1's peer connection connects first.
        assertEquals(maxOf(version, 1), viewer.getDisplayId())

        viewer.sendMessage("hello")
        val now = SystemClock.uptimeMillis()
        viewer.onTouch(View(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 100, 200) },
            MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 100f, 0))
        await("the data string and the touch") { "data:hello" in s.events && s.touch != null }
        assertEquals(MotionEvent.ACTION_DOWN, s.touch!!.actionMasked)

        state.shareState = ShareState.CONNECTED
        assertTrue(viewer.canHangUp(HangupReason.END_SHARING))
        assertFalse(viewer.isConnected())
        viewer.connect()
        await("both ended") { "hangUp:END_SHARING" in v.events && "disconnected" in s.events }
        sharer.connect()
    }

    @Test
    fun v1SidesShareOneRoomThroughTheSignallingServer() = shareOneRoom(1)

    @Test
    fun v2SidesShareOneRoomThroughTheSignallingServer() = shareOneRoom(2)

    /** With no version known both engines join; the first to connect (V1's peer connection) wins. */
    @Test
    fun bothEnginesRaceAndTheFirstConnectedWins() = shareOneRoom(0)

    @Test
    fun requestRoleWithV2EngineIsReadyAtOnce() {
        val events = mutableListOf<String>()
        controller.setFrameRate(2)
        controller.requestRole(true, object : SwitchCallback {
            override fun onReady() { events += "ready" }
            override fun onAlreadyCreated() { events += "already" }
            override fun onTokenError() { events += "error" }
        })
        // A second start in the same session is refused until the session is torn down.
        controller.requestRole(true, object : SwitchCallback {
            override fun onReady() { events += "ready" }
            override fun onAlreadyCreated() { events += "already" }
            override fun onTokenError() { events += "error" }
        })
        controller.connect()
        assertEquals(listOf("ready", "already"), events)
    }
}
