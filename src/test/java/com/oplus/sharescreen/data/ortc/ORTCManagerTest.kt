package com.oplus.sharescreen.data.ortc

import android.content.Intent
import app.connect.ShareController
import com.coloros.sharescreen.TwoPhones
import com.coloros.sharescreen.sharing.widget.AutoSizeTextureView
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import connect.SwitchCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * The media session through the ShareController Koin gives the app (phone A) and a second
 * engine as the other phone (B), each taking the calls the app's screens and services make.
 */
@RunWith(RobolectricTestRunner::class)
class ORTCManagerTest {

    private val phones = TwoPhones()
    private val a = phones.a
    private val b = phones.b

    @After
    fun tearDown() = phones.stop()

    /**
     * A asks to watch B's screen; B accepts and grants its screen capture. With the app's pairing
     * (A's engine version 0, B's from the invitation's media support code) both connect, B's capture
     * reaches A's preview renderer, and ending the share on [ender] ends it on the other phone.
     */
    private fun watchOnce(room: String, mediaSupportCode: Int, ender: TwoPhones.Phone) {
        a.listen()
        b.listen()
        a.invite(ShareType.WATCH_SCREEN_SEND, room)
        phones.await("A in the room") { "entered" in a.events }
        b.receive(ShareType.WATCH_SCREEN_RECEIVE, room, mediaSupportCode)
        phones.await("B's engine ready") { "ready" in b.events }
        b.accept(room, Intent())
        phones.await("both connected") { phones.both { "connected" in it.events } }
        a.watch(AutoSizeTextureView(phones.app))
        phones.await("B's screen on A's renderer") { "firstFrame" in a.events && a.events.any { it.startsWith("resolution:") } }

        a.controller.sendMessage("hello")
        phones.await("A's data at B") { "data:hello" in b.events }

        ender.endShare()
        val other = if (ender === a) b else a
        phones.await("the share ended on both") { "hangUp:END_SHARING" in ender.events && "disconnected" in other.events }
    }

    @Test
    fun appPairingConnectsStreamsEndsAndSharesAgain() {
        watchOnce("room-v2", 3, a)
        assertEquals(0, a.controller.getDisplayId()) // torn down: no engine version is left
        watchOnce("room-v2-again", 3, b)
    }

    @Test
    fun v1ReceiverConnectsAndStreams() = watchOnce("room-v1", 1, b)

    @Test
    fun aSecondStartIsRefusedUntilTheSessionIsTornDown() {
        val controller = GlobalContext.get().get<ShareController>()
        val events = mutableListOf<String>()
        val callback = object : SwitchCallback {
            override fun onReady() { events += "ready" }
            override fun onAlreadyCreated() { events += "already" }
            override fun onTokenError() { events += "error" }
        }
        controller.setMediaVersion(2)
        controller.createEngine(true, callback)
        controller.createEngine(true, callback)
        controller.disconnect()
        controller.setMediaVersion(2)
        controller.createEngine(true, callback)
        controller.disconnect()
        assertEquals(listOf("ready", "already", "ready"), events)
    }
}
