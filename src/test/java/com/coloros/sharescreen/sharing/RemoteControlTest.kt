package com.coloros.sharescreen.sharing

import android.content.Intent
import android.hardware.input.InputManager
import android.os.SystemClock
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import app.connect.ConnectCallback
import com.coloros.sharescreen.TwoPhones
import com.coloros.sharescreen.sharing.service.MediaConnectCallback
import com.coloros.sharescreen.sharing.view.PreviewActivity
import com.coloros.sharescreen.statemanager.datatransfer.SendDataImpl
import com.coloros.sharescreen.statemanager.ortcstate.ORTCState
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputManager

/**
 * Remote control on the watch screen: the watcher's preview and the sharing phone
 * (phone B of [TwoPhones], with the app's state manager and session callback on its engine).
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

    private val phones = TwoPhones()

    @After
    fun tearDown() = phones.stop()

    @Test
    fun watcherTouchesAndKeysReachTheSharingPhoneOnceControlIsGranted() {
        phones.aWatchesB("room-remote")
        val b = phones.b
        // The sharing phone's session service: its state manager and session callback on its engine.
        val koin = GlobalContext.get()
        val sharerState = ORTCState(b.state, b.controller).apply { registerListener() }
        val touches = CopyOnWriteArrayList<MotionEvent>()
        sharerState.addListener(object : ConnectCallback {
            override fun onRemoteMotionEvent(motionEvent: MotionEvent) { touches += motionEvent }
        })
        sharerState.addListener(MediaConnectCallback(b.state, b.controller, koin.get(), koin.get(), koin.get(), koin.get(), koin.get()))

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
        SendDataImpl(b.controller).sendData(TransferData.AllowControlData(true))
        phones.await("control granted") { activity.findViewById<View>(R.id.id_remote_control).isSelected }
        touchAndPress(R.id.nav_bar_home)
        phones.await("the home key pressed on the sharing phone") {
            InjectedInput.injected.any { (it as KeyEvent).keyCode == KeyEvent.KEYCODE_HOME && it.action == KeyEvent.ACTION_UP }
        }
        assertEquals(listOf(KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_HOME), InjectedInput.injected.map { (it as KeyEvent).keyCode })
        assertEquals(listOf(MotionEvent.ACTION_DOWN), touches.map { it.actionMasked })
    }
}
