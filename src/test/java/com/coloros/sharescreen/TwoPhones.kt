package com.coloros.sharescreen

import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.provider.Settings
import app.connect.ConnectCallback
import app.connect.ShareController
import com.coloros.sharescreen.common.utils.UserIdUtil
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferManager
import com.coloros.sharescreen.statemanager.datatransfer.VersionSupporter
import com.oplus.sharescreen.data.ortc.ORTCManagerImpl
import com.oplus.sharescreen.data.state.ConnectStateImpl
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import connect.SwitchCallback
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import share.ShareStateHolder
import stubs.assistance.AssistanceServer
import stubs.ortc.OrtcSignalServer

/**
 * Two phones in one process for the media session, against the assistance-server and signalling
 * stand-ins. Phone [a] is this app: Koin's ShareController (the real ORTCManagerImpl) and share
 * state. Phone [b] is the other phone: a second ORTCManagerImpl with its own share state and user id.
 * A test drives phone A through the app's screens and services, or either phone through the calls
 * those make on the engine ([Phone.invite], [Phone.receive], [Phone.accept], [Phone.watch],
 * [Phone.endShare]); a phone driven that way hears its engine's events in [Phone.events].
 *
 *     val phones = TwoPhones()            // in the test; phones.stop() after it
 *     phones.a.listen(); phones.b.listen()
 *     phones.a.invite(ShareType.WATCH_SCREEN_SEND, room)
 *     phones.await("A in the room") { "entered" in phones.a.events }
 *     phones.b.receive(ShareType.WATCH_SCREEN_RECEIVE, room)
 *     phones.await("B ready") { "ready" in phones.b.events }
 *     phones.b.accept(room, Intent())    // a sharer's granted capture; none for a watcher
 *     phones.await("both connected") { phones.both { "connected" in it.events } }
 *     phones.a.watch(AutoSizeTextureView(phones.app)); phones.a.endShare()
 */
class TwoPhones {
    val app = RuntimeEnvironment.getApplication()
    val signalling: OrtcSignalServer = OrtcSignalServer.start()
    val assistance: AssistanceServer
    private val koin get() = GlobalContext.get()
    val a: Phone
    val b: Phone

    init {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        assistance = AssistanceServer.start(app)
        a = Phone(koin.get(), koin.get(), "10000001")
        b = Phone(ORTCManagerImpl(), ConnectStateImpl(), "10000002")
        neutralUser()
    }

    fun both(check: (Phone) -> Boolean) = check(a) && check(b)

    /**
     * A asks to watch B's screen in [roomId], its session service's state manager listening; B
     * receives, accepts with its capture, and the share connects.
     */
    fun aWatchesB(roomId: String) {
        a.invite(ShareType.WATCH_SCREEN_SEND, roomId)
        StateManager.getInstance().initOrtcState()
        await("A in the room") { "entered" in a.events }
        b.listen()
        b.receive(ShareType.WATCH_SCREEN_RECEIVE, roomId)
        await("B's engine ready") { "ready" in b.events }
        b.accept(roomId, Intent())
        await("connected") { a.controller.isConnected() && "connected" in b.events }
    }

    /** Runs the main looper until [condition] holds (the engines and servers work on other threads). */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun stop() {
        System.clearProperty("assistance.appSecret")
        assistance.stop()
        signalling.stop()
    }

    /**
     * The user id the app keeps (UserIdUtil); each phone has its own. Between a phone's steps it is one
     * neither phone has, so each engine takes the other's join as the peer's.
     */
    private fun asUser(id: String) {
        val pref = UserIdUtil::class.java.getDeclaredField("userIdPreference").apply { isAccessible = true }.get(UserIdUtil)
        (pref.javaClass.getMethod("getPreferences").invoke(pref) as SharedPreferences).edit()
            .putString("user_id_preference", id).commit()
    }

    private fun neutralUser() = asUser("10000009")

    /** One phone: its engine, its share state, and what the app's listener on that engine hears. */
    inner class Phone(val controller: ShareController, val state: ShareStateHolder, val userId: String) :
        ConnectCallback {
        val events = CopyOnWriteArrayList<String>()

        /**
         * Runs [block] as this phone: (phone B) its share state where the engine takes the app's from
         * Koin, and with [asSelf] its user id. A step that neither creates an engine nor enters a room
         * keeps the neutral id: the other engine, hearing of this phone's join meanwhile, would take a
         * join under the current id for its own.
         */
        fun <T> run(asSelf: Boolean = true, block: () -> T): T {
            val appState = koin.get<ShareStateHolder>()
            if (asSelf) asUser(userId)
            if (appState !== state) loadKoinModules(module { single { state } })
            try {
                return block()
            } finally {
                neutralUser()
                if (appState !== state) loadKoinModules(module { single { appState } })
            }
        }

        private fun ready(onReady: () -> Unit) = object : SwitchCallback {
            override fun onReady() { onReady() }
            override fun onAlreadyCreated() { events += "alreadyCreated" }
            override fun onTokenError() { events += "tokenError" }
        }

        /**
         * The session service's state manager listens to the engine; here this phone's [events] do,
         * and end the session as the service does. (Phone A run by the app's services has its own.)
         */
        fun listen() = controller.addListener(this)

        /**
         * The inviter's waiting page (BaseWaitingActivity.initWebRTC: engine version 0 outside a call,
         * role, room entered once ready: "entered"; the invitee's phone hears of the invitation after).
         */
        fun invite(type: ShareType, roomId: String) = run {
            events.clear()
            state.shareType = type
            state.shareState = ShareState.WAITING
            controller.setMediaVersion(0)
            controller.createEngine(type == ShareType.WATCH_SCREEN_SEND, ready {
                controller.enterRoom(roomId, null)
                events += "entered"
            })
        }

        /**
         * The in-calling page: engine version from the invitation's media support code
         * (InCallingViewModel.mapShareType), role, and once the engine is "ready" the room entered
         * (enterRoomIfNeeded, a V2 engine); the user answers after that.
         */
        fun receive(type: ShareType, roomId: String, mediaSupportCode: Int = 3) = run {
            events.clear()
            state.shareType = type
            state.shareState = ShareState.WAITING
            controller.setMediaVersion(if (VersionSupporter.supportsRemoteControl(mediaSupportCode)) 2 else 1)
            controller.createEngine(type == ShareType.APPLY_SCREEN_RECEIVE, ready {
                events += "ready"
                if (VersionSupporter.supportsRemoteControl(controller.getDisplayId())) controller.enterRoom(roomId, null)
            })
        }

        /**
         * The receiver accepts (InCallingActivity.realAnswer / onMediaServiceConnected): a sharer first
         * gets its screen capture ([projection]); a V2 receiver tells the peer it is ready, a V1 one
         * enters the room now.
         */
        fun accept(roomId: String, projection: Intent? = null) {
            val v2 = VersionSupporter.supportsRemoteControl(controller.getDisplayId())
            run(asSelf = !v2) {
                projection?.let { controller.handleResult(it) }
                if (v2) {
                    projection?.let { controller.readyToShareScreen(it) }
                    controller.notifyReadyToPeer()
                } else {
                    controller.enterRoom(roomId, projection)
                }
            }
        }

        /**
         * The inviter's screen capture is granted (BaseMediaProjectionActivity's result, then
         * BaseWaitingActivity.onMediaServiceConnected for a share of this screen).
         */
        fun shareScreen(projection: Intent) = run {
            controller.handleResult(projection)
            controller.readyToShareScreen(projection)
            controller.notifyReadyToPeer()
        }

        /** The watcher's preview page registers its new render view and shows the stream in it. */
        fun watch(renderer: android.view.TextureView) = run(asSelf = false) {
            controller.bindRenderer(renderer, "main")
            controller.setLocalView(renderer)
        }

        /** The peer data this phone received ([events] "data:"), parsed as the app parses it. */
        fun received() = events.filter { it.startsWith("data:") }
            .mapNotNull { DataTransferManager.getInstance().parseRemoteData(it.removePrefix("data:"), null) }

        /** The user ends the share (the end-share dialog, the preview page's end button). */
        fun endShare() = run { controller.canHangUp(HangupReason.END_SHARING) }

        // What the app's listeners do with the engine's events (ORTCState, the float module, the
        // session service), recorded.
        override fun onConnectSuccessSync() {
            events += "connected"
            state.shareState = ShareState.CONNECTED
        }

        override fun onDataChannelFounded() {
            if (state.shareType == ShareType.WATCH_SCREEN_SEND) controller.notifyReadyToPeer()
        }

        override fun onFirstFrameRendered() { events += "firstFrame" }
        override fun onFrameResolutionChanged(width: Int, height: Int, rotation: Int) { events += "resolution:${width}x$height" }
        override fun onReceiveString(dataString: String) { events += "data:$dataString" }
        override fun onRequestSwitchRole(isAllowed: Boolean) { events += "switchRole:$isAllowed" }
        override fun onReconnecting() { events += "reconnecting" }
        override fun onHangUp(reason: HangupReason) { events += "hangUp:$reason"; ended() }
        override fun onDisconnected() { events += "disconnected"; ended() }
        override fun onConnectInterrupt() { events += "interrupt"; ended() }
        override fun onError() { events += "error"; ended() }

        /** The session service stops; its release tears the engine down (MediaConnectCallback.release). */
        private fun ended() {
            state.shareState = ShareState.NONE
            controller.disconnect()
        }
    }
}
