/*
 * Drives the app's session services with Robolectric against the assistance server that TwoPhones
 * starts. Each test signs A in and requests an invitation through the injected RequestApi, then
 * builds a service from a start intent that names its action and this package. It then checks the
 * share state, the foreground notification, the statuses the server keeps, and the self-stop and
 * toast the service ends with. Setup gives the StateManager singleton a new ORTCState over this
 * test's ShareStateHolder and controller, and teardown undoes the hooks that outlive the test.
 * Results arrive asynchronously, so the helpers poll the main looper.
 */
package com.coloros.sharescreen.sharing

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Looper
import app.account.TokenSource
import app.connect.ShareController
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import callback.RequestResult
import com.coloros.sharescreen.sharing.service.CancelCallBackService
import com.coloros.sharescreen.sharing.service.ConnectingService
import com.coloros.sharescreen.sharing.service.FullScreenReceiveService
import com.coloros.sharescreen.sharing.service.MediaForegroundService
import com.coloros.sharescreen.TwoPhones
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.ortcstate.ORTCState
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferManager
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import com.oplus.sharescreen.domain.entities.request.AssistanceApply
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import kotlinx.coroutines.runBlocking
import org.junit.After
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.statemanager.observer.ScreenActionObserver
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import share.ShareStateHolder
import stubs.assistance.AssistanceServer

/**
 * The session services started by their actions, with the app's Koin wiring and its media
 * engine (phone A of [TwoPhones]; phone B is the invitee's), against the server stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class SessionServicesTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var phones: TwoPhones
    private lateinit var server: AssistanceServer
    /**
     * These three are looked up in Koin on every access, so they always resolve against whatever
     * GlobalContext holds at that moment, which is the wiring TwoPhones sets up in setUp.
     */
    private val koin get() = GlobalContext.get()
    private val api get() = koin.get<RequestApi>()
    private val state get() = koin.get<ShareStateHolder>()

    @Before
    fun setUp() {
        phones = TwoPhones()
        // The same AssistanceServer instance that phone A's wiring talks to, so statuses read here
        // are the ones the services upload.
        server = phones.assistance
        // Clears the shared request record, so an apply or sharing flag left by an earlier test
        // cannot change how a service starts.
        RequestRecordInfo.reset()
        // The state manager (a process singleton) outlives each test's Application: it listens to this one's engine.
        StateManager.getInstance().ortcState = ORTCState(state, koin.get())
    }

    @After
    fun tearDown() {
        // Stops both phones before unhooking the lock listener.
        phones.stop()
        // The float module's lock listener (added at app start) keeps the screen observer's receiver
        // on this test's Application; drop it so the next test's Application registers its own.
        ScreenActionObserver.removeListener(FloatWindowManager.lockStateListener)
    }

    /** A signs in and invites B; the ids are the ones the server keeps the statuses under. */
    private fun invitation(): AssistanceApply = runBlocking {
        // The server must know A as signed in before the token source can fetch auth info for the
        // login below.
        server.signIn(A)
        val auth = koin.get<TokenSource>().fetchAuthInfo()!!
        val device = koin.get<DeviceInfoProvider>()
        // Both device lookups run before login, whose vaId and regId come from the same provider.
        device.fetchSerialNumber()
        device.fetchDeviceId()
        api.login(mapOf("authCode" to auth.authCode, "redirectUrl" to auth.authUri,
            "vaId" to device.getDeviceName(), "regId" to device.getDeviceModel()))
        // Later API calls in the test go out with A's number as the access token.
        koin.get<TokenSource>().setAccessToken(A)
        val apply = api.getAssistanceApply(mapOf("vaId" to device.getDeviceName(), "srcMobile" to A,
            "targetMobile" to B, "isMaster" to "1", "resolution" to "1080x2400"))
        (apply as RequestResult.Success).data.also { RequestRecordInfo.assistanceApply = it }
    }

    /**
     * Asks the server for one instruction's current status. Callers poll it with takeIf until the
     * expected code appears.
     */
    private fun statusOf(id: String): Int = runBlocking {
        (api.getResult(mapOf("instructionId" to id, "packageName" to PKG)) as RequestResult.Success).data.status
    }

    /**
     * The push payload a receiving phone would get: it carries the apply's two instruction ids and
     * room id, A's number and the resolution string the invitation asked for.
     */
    private fun push(apply: AssistanceApply) = PushApplyInfo(apply.instructionId, apply.statusInstructionId, "",
        apply.roomId, A, "1080x2400", 1, System.currentTimeMillis(), 1, 3)

    /**
     * Polls for up to 10 seconds. Each round runs every pending main-looper task and returns the
     * probe's first non-null value; otherwise it sleeps 20 ms so engine and HTTP threads can
     * progress. Boolean probes map false to null with takeIf, so they keep polling until true, and
     * a probe that never yields ends in AssertionError.
     */
    private fun <T> awaitMain(probe: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun <S : Service> start(cls: Class<S>, action: String, type: ShareType, extras: Intent.() -> Unit): ServiceController<S> {
        // The share type is set on the holder before the service is built, so create and the start
        // command (flags 0, startId 1) both run under it.
        state.shareType = type
        return Robolectric.buildService(cls, Intent(action).setPackage(PKG).apply(extras)).create().startCommand(0, 1)
    }

    private fun endedWith(service: Service, text: Int) {
        // First waits for the service to stop itself, then for any toast, and compares the latest
        // toast text with the resource. A toast shown earlier in the test would end the wait but
        // fail the comparison.
        awaitMain { shadowOf(service).isStoppedBySelf.takeIf { it } }
        assertEquals(app.getString(text), awaitMain { ShadowToast.getTextOfLatestToast() })
    }

    @Test
    fun initiatorSessionWaitsConnectsSendsScreenDataAndEndsOnHangUp() {
        val apply = invitation()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The waiting page has started A's media session for the room, then the session service.
        phones.a.invite(ShareType.APPLY_SCREEN_SEND, apply.roomId)
        val service = start(ConnectingService::class.java, CONNECTING, ShareType.APPLY_SCREEN_SEND) {
            putExtra("waiting_extra_info", WaitingExtraInfo(B, null, null, apply.roomId))
        }
        assertEquals(ShareState.WAITING, state.shareState)
        assertEquals(3000, shadowOf(service.get()).lastForegroundNotificationId)

        // A's screen capture is granted; B accepts on the other phone; the share connects.
        phones.await("A in the room") { "entered" in phones.a.events }
        phones.a.shareScreen(Intent())
        val b = phones.b
        // Each step on B waits for the event from the step before it, so the accept goes out only
        // after B's engine reports ready.
        b.listen()
        b.receive(ShareType.APPLY_SCREEN_RECEIVE, apply.roomId)
        phones.await("B's engine ready") { "ready" in b.events }
        b.accept(apply.roomId)
        phones.await("B connected") { "connected" in b.events }
        // The status instruction id, not the plain one, is polled here. Because statusOf is
        // queried again every round, a late upload only costs more rounds.
        assertEquals(23, awaitMain { statusOf(apply.statusInstructionId).takeIf { it == 23 } })
        // The screen data reaches B through the media session.
        awaitMain {
            // Events prefixed "data:" carry a wire message. Messages the parser rejects are
            // dropped, and the wait ends once both a SupportFunctionData and a ResolutionData have
            // arrived, in any order.
            b.events.filter { it.startsWith("data:") }.mapNotNull { parse(it.removePrefix("data:")) }
                .takeIf { list -> list.any { it is TransferData.SupportFunctionData } && list.any { it is TransferData.ResolutionData } }
        }

        // A ends the share: the service stops, and as it goes the engine leaves, so B's ends too.
        phones.a.endShare()
        endedWith(service.get(), R.string.share_already_end)
        // Destroy runs before the wait on B, because the engine leaves only as the service goes.
        service.destroy()
        phones.await("B's session ended") { "disconnected" in b.events }
    }

    @Test
    fun receiverSessionPollsAndEndsWhenTheInviterCancels() {
        val apply = invitation()
        val service = start(ConnectingService::class.java, CONNECTING, ShareType.APPLY_SCREEN_RECEIVE) {
            putExtra("content_info", push(apply))
        }
        assertEquals(ShareState.WAITING, state.shareState)
        val manager = app.getSystemService(NotificationManager::class.java)
        // Waits for a notification whose title is A's number, the number the push carries.
        awaitMain { shadowOf(manager).allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == A } }

        // The inviter cancels; the receiver's polling hears it and has the engine hang up.
        runBlocking { api.uploadResult(mapOf("instructionId" to apply.statusInstructionId, "status" to "25", "packageName" to PKG)) }
        endedWith(service.get(), R.string.other_side_canceled)
        service.destroy()
    }

    @Test
    fun cancelServiceUploadsTheRefusalAndStops() {
        val apply = invitation()
        val service = start(CancelCallBackService::class.java, CANCEL, ShareType.WATCH_SCREEN_RECEIVE) {
            putExtra("content_info", push(apply))
        }
        // The in-calling page's refuse.
        koin.get<ShareController>().canHangUp(HangupReason.REFUSE)
        endedWith(service.get(), R.string.share_already_end)
        // The refusal shows under the plain instruction id, unlike the connect test, which reads
        // the status instruction id.
        assertEquals(5, awaitMain { statusOf(apply.instructionId).takeIf { it == 5 } })
        service.destroy()
    }

    @Test
    fun mediaForegroundServiceGoesForeground() {
        val service = start(MediaForegroundService::class.java, MEDIA_FOREGROUND, ShareType.APPLY_SCREEN_SEND) {
            // No invitation is requested here; the extra uses the form without a room id.
            putExtra("waiting_extra_info", WaitingExtraInfo(B, null, null))
        }
        assertEquals(3000, shadowOf(service.get()).lastForegroundNotificationId)
    }

    @Test
    fun fullScreenReceiveServicePostsItsNotification() {
        val apply = invitation()
        val service = start(FullScreenReceiveService::class.java, FULL_SCREEN_RECEIVE, ShareType.APPLY_SCREEN_RECEIVE) {
            putExtra("content_info", push(apply))
        }
        val manager = app.getSystemService(NotificationManager::class.java)
        awaitMain { shadowOf(manager).allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == A } }
        service.destroy()
    }

    private fun parse(message: String): TransferData? {
        var data: TransferData? = null
        // The callback writes into a local, so the result is null unless parseRemoteData calls
        // back before it returns.
        DataTransferManager.getInstance().parseRemoteData(message, object : DataTransferManager.TransferDataCallback {
            override fun onTransferData(transferData: TransferData) { data = transferData }
        })
        return data
    }

    private companion object {
        /**
         * The package the service intents are aimed at. The action strings are the ones each
         * service's start intent uses.
         */
        const val PKG = "com.coloros.sharescreen"
        const val A = "13800000001"
        const val B = "13800000002"
        const val CONNECTING = "sharescreen.intent.action.CONNECTING_SERVICE"
        const val CANCEL = "sharescreen.intent.action.CANCEL_SERVICE"
        const val MEDIA_FOREGROUND = "sharescreen.intent.action.MEDIA_FOREGROUND_SERVICE"
        const val FULL_SCREEN_RECEIVE = "sharescreen.intent.action.FULL_SCREEN_RECEIVE_SERVICE"
    }
}
