package com.coloros.sharescreen.sharing

import android.content.Context
import android.content.Intent
import android.hardware.input.InputManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import app.connect.ConnectCallback
import app.connect.ShareController
import com.coloros.sharescreen.sharing.service.MediaConnectCallback
import com.coloros.sharescreen.sharing.view.PreviewActivity
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.datatransfer.SendDataImpl
import com.coloros.sharescreen.statemanager.ortcstate.ORTCState
import com.oplus.sharescreen.data.ortc.ORTCManagerImpl
import com.oplus.sharescreen.data.state.ConnectStateImpl
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import connect.SwitchCallback
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputManager
import stubs.assistance.AssistanceServer
import stubs.ortc.OrtcSignalServer

/**
 * Remote control on the watch screen (J12 over J11): the watcher's preview and the sharing phone
 * (a second engine in this process, with the app's state and session callback on it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RemoteControlTest.InjectedInput::class])
class RemoteControlTest {

    /** The host's input manager: keeps the events injected into it. */
    @Implements(InputManager::class)
    class InjectedInput : ShadowInputManager() {
        @Implementation
        public override fun injectInputEvent(event: InputEvent, mode: Int): Boolean = injected.add(event)

        companion object {
            val injected = CopyOnWriteArrayList<InputEvent>()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val signalling = OrtcSignalServer.start()
    private val assistance = AssistanceServer.start(app)

    @After
    fun tearDown() {
        assistance.stop()
        signalling.stop()
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The user id each phone joins with (one preference per phone; here one process). */
    private fun asUser(id: String) {
        app.getSharedPreferences("com.coloros.sharescreen.default_prefs", Context.MODE_PRIVATE).edit()
            .putString("user_id_preference", id).commit()
    }

    @Test
    fun watcherTouchesAndKeysReachTheSharingPhoneOnceControlIsGranted() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        val koin = GlobalContext.get()
        val watcher = koin.get<ShareController>()
        val sharer: ShareController = ORTCManagerImpl()
        // Each phone's state manager listens to its engine.
        StateManager.getInstance().initOrtcState()
        val sharerState = ORTCState(ConnectStateImpl(), sharer).apply { registerListener() }
        val touches = CopyOnWriteArrayList<MotionEvent>()
        val events = CopyOnWriteArrayList<String>()
        val heard = object : ConnectCallback, SwitchCallback {
            override fun onReady() { events += "ready" }
            override fun onAlreadyCreated() {}
            override fun onTokenError() {}
            override fun onConnectSuccessSync() { events += "connected" }
            override fun onRemoteMotionEvent(motionEvent: MotionEvent) { touches += motionEvent }
        }
        StateManager.getInstance().setCallback(heard)
        sharerState.addListener(heard)

        // Both phones join one room (V1) and connect.
        listOf(watcher to "10000001", sharer to "10000002").forEach { (side, id) ->
            asUser(id)
            side.setFrameRate(1)
            side.requestRole(side === watcher, heard)
        }
        await("both engines") { events.count { it == "ready" } == 2 }
        asUser("10000003")
        watcher.sendToPeer("room-remote", null)
        sharer.sendToPeer("room-remote", Intent())
        listOf(watcher, sharer).forEach { it.disconnect() }
        await("each side hears the other") { listOf(watcher, sharer).all { (it as ORTCManagerImpl).isPeerReadyState() } }
        listOf(watcher, sharer).forEach { it.setMuted(true) }
        await("both sides connected") { events.count { it == "connected" } == 2 }
        // The sharing phone's session callback hears what its state manager parses.
        sharerState.addListener(MediaConnectCallback(sharerState.connectState, sharer, koin.get(), koin.get(), koin.get(), koin.get(), koin.get()))

        // The watch screen, opened for someone who is not a contact: the number is the title.
        val preview = Intent("sharescreen.intent.action.PREVIEW")
            .putExtra("inviter_name", "").putExtra("inviter_number", "13800138000").putExtra("resolution", "1080_2400")
        val activity = Robolectric.buildActivity(PreviewActivity::class.java, preview).setup().get()
        assertEquals("13800138000", activity.supportActionBar?.title)
        val content = activity.getPreviewContentView()
        val texture = content.textureView!!
        fun touchAndPress(key: Int) {
            val now = SystemClock.uptimeMillis()
            texture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0))
            content.findViewById<View>(key).performClick()
        }

        // Without control neither goes out; with it granted by the sharing phone both arrive there.
        touchAndPress(R.id.nav_bar_back)
        SendDataImpl(sharer).sendData(TransferData.AllowControlData(true))
        await("control granted") { activity.findViewById<View>(R.id.id_remote_control).isSelected }
        touchAndPress(R.id.nav_bar_home)
        await("the home key pressed on the sharing phone") {
            InjectedInput.injected.any { (it as KeyEvent).keyCode == KeyEvent.KEYCODE_HOME && it.action == KeyEvent.ACTION_UP }
        }
        assertEquals(listOf(KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_HOME), InjectedInput.injected.map { (it as KeyEvent).keyCode })
        assertEquals(listOf(MotionEvent.ACTION_DOWN), touches.map { it.actionMasked })
    }
}
