/*
 * Drives the receiving side of an invitation under Robolectric against a local AssistanceServer
 * stub, taking the app's real collaborators from the Koin global context. Each test logs phones in
 * through RequestApi, has A create an assistance apply for B, and follows how it reaches this
 * device: as a push turned into a router in-call activity start, as a notification-click
 * broadcast, or as a short link opened in InCallLinkVerifyActivity. The app posts its work to the
 * main looper, so checks on started activities, dialogs or server status wait through awaitMain,
 * which pumps that looper's clock. setUp runs before any login and fixes the device id, starts the
 * server and accepts the base agreement.
 */
package com.coloros.sharescreen.connecting.receiver

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.provider.Settings
import android.telephony.SubscriptionManager
import app.account.TokenSource
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import callback.RequestResult
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.receiver.service.MspPushMessageService
import com.coloros.sharescreen.connecting.receiver.view.InCallLinkVerifyActivity
import com.coloros.sharescreen.connecting.receiver.view.InCallingActivity
import com.google.gson.Gson
import com.heytap.msp.push.service.DataMessageCallbackService
import com.oplus.sharescreen.data.request.RequestIntentFactory
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.request.AssistanceApply
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import share.ShareLaunchData
import statement.StatementRepository
import stubs.assistance.AssistanceServer
import java.time.Duration

/** The receiving side: pushes, the in-calling screen, notification clicks and invitation links. */
@RunWith(RobolectricTestRunner::class)
class ReceiverFlowTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: AssistanceServer
    /**
     * A getter, so each access reads whatever the Koin context holds at that moment; api, account
     * and device resolve through it the same way.
     */
    private val koin get() = GlobalContext.get()
    private val api get() = koin.get<RequestApi>()
    private val account get() = koin.get<TokenSource>()
    private val device get() = koin.get<DeviceInfoProvider>()

    @Before
    fun setUp() {
        // A fixed ANDROID_ID, so anything reading that secure setting sees the same value in every
        // test.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        server = AssistanceServer.start(app)
        // Both flags of the base use agreement are set before each test, so the flows run with it
        // already accepted.
        koin.get<StatementRepository>().updateBaseUseAgreement(true, true)
        // Code that checks Settings.canDrawOverlays gets true.
        ShadowSettings.setCanDrawOverlays(true)
        // Clears the request record, so RequestRecordInfo.sharing reflects only what this test's
        // flow does.
        RequestRecordInfo.reset()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** Signs in to the account SDK as mobile and logs in to the server, as the home page does. */
    private fun login(mobile: String) = runBlocking {
        // The server must see the mobile as signed in before fetchAuthInfo, which then yields that
        // account's auth code; the !! fails the test if no auth info comes back.
        server.signIn(mobile)
        val auth = account.fetchAuthInfo()!!
        // Both are fetched before the login request, which takes the device name and model from
        // the same provider.
        device.fetchSerialNumber()
        device.fetchDeviceId()
        val login = api.login(mapOf("authCode" to auth.authCode, "redirectUrl" to auth.authUri,
            "vaId" to device.getDeviceName(), "regId" to device.getDeviceModel()))
        // A failed login makes the cast throw; otherwise the access token becomes the mobile the
        // server returned, so later api calls act as that account.
        account.setAccessToken((login as RequestResult.Success).data.mobile)
    }

    /**
     * The signed-in account applies to target with fixed parameters; only onlyLink varies, sent as
     * "true" or "false", and a failed request makes the cast throw.
     */
    private fun apply(target: String, onlyLink: Boolean = false): AssistanceApply = runBlocking {
        val result = api.getAssistanceApply(mapOf("vaId" to device.getDeviceName(),
            "srcMobile" to device.getPackageName(), "targetMobile" to target, "isMaster" to "1",
            "onlyLinkShare" to onlyLink.toString(), "resolution" to "1080x2400", "assistanceType" to "1",
            "senderApkVersion" to "1", "mediaSupportCode" to "3"))
        (result as RequestResult.Success).data
    }

    /**
     * Reads the apply's current status from the server by instructionId for package PKG; a failed
     * request throws at the cast.
     */
    private fun statusOf(instructionId: String): Int = runBlocking {
        (api.getResult(mapOf("instructionId" to instructionId, "packageName" to PKG)) as RequestResult.Success).data.status
    }

    /** Runs the main looper and its clock, as the app's main thread would, until [probe] gives a value. */
    private fun <T> awaitMain(probe: () -> T?): T {
        // Ten-second deadline; each round advances the looper clock 20 ms, runs the probe, then
        // sleeps 20 ms of wall time so background threads can post work to the main looper.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The first non-null value ends the wait; a null keeps looping, which is why callers
            // use takeIf to turn a condition into a value.
            probe()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Pops the next activity start recorded for the application, waiting until one exists; each
     * call consumes one start, so tests read them in order.
     */
    private fun nextStarted(): Intent = awaitMain { shadowOf(app).nextStartedActivity }

    /** B is logged in on this device; A invites B, and B's account is the one signed in here. */
    private fun invitationToThisDevice(): AssistanceApply {
        // The push service is created before the apply exists, so the push for B's account has a
        // service to handle it.
        Robolectric.buildService(MspPushMessageService::class.java).create()
        // B logs in first so the server knows this device for B; A then logs in here because apply
        // acts as the signed-in account.
        login(B)
        login(A)
        val apply = apply(B)
        // After A's apply, the device is switched back to B at the server and in the token source,
        // so the push is handled under B's account.
        server.signIn(B)
        account.setAccessToken(B)
        return apply
    }

    @Test
    fun pushedInvitationOpensTheInCallingScreen() {
        val apply = invitationToThisDevice()
        val started = nextStarted()
        assertEquals(ACTION_ROUTER_IN_CALL, started.action)
        val info = started.getParcelableExtra<PushApplyInfo>("extra_router_info")!!
        assertEquals(apply.instructionId, info.instructionId)
        assertEquals(A, info.mobile)
        // The server must report status 4 for this apply once the push has been handled.
        assertEquals(4, statusOf(apply.instructionId))
        assertTrue(RequestRecordInfo.sharing)
    }

    @Test
    fun stalePushIsRefusedWithTimeoutStatus() {
        Robolectric.buildService(MspPushMessageService::class.java).create()
        login(A)
        val apply = apply(B, onlyLink = true)
        // A hand-built push for A's link-only apply, with a timestamp 120_000 ms, two minutes,
        // before now.
        val stale = PushApplyInfo(apply.instructionId, apply.statusInstructionId, "", apply.roomId, A,
            "1080x2400", 1, System.currentTimeMillis() - 120_000, 1, 3)
        // Delivered straight to the push callback service with this app's register id, as the push
        // channel would deliver it.
        DataMessageCallbackService.deliver(app, DataMessageCallbackService.getRegisterId(app), Gson().toJson(stale))
        // The probe returns null while the status is still 0 or 4, so the wait ends only on
        // another status, which must then be 22.
        assertEquals(22, awaitMain { statusOf(apply.instructionId).takeIf { it != 0 && it != 4 } })
        assertFalse(RequestRecordInfo.sharing)
    }

    @Test
    fun answeringOpensThePreviewAndRefusingEndsTheInvitation() {
        // The accept path runs with the microphone permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        invitationToThisDevice()
        val info = nextStarted().getParcelableExtra<PushApplyInfo>("extra_router_info")!!
        // The in-calling screen is built from the PushApplyInfo the router start carried, through
        // the same factory the app uses.
        val answering = Robolectric.buildActivity(InCallingActivity::class.java,
            RequestIntentFactory.buildInCallingIntent(app, info)).setup().get()
        // Creating the screen starts the connecting service, with the apply passed as
        // content_info.
        val service = shadowOf(app).nextStartedService
        assertEquals("sharescreen.intent.action.CONNECTING_SERVICE", service.action)
        assertEquals(info.instructionId, service.getParcelableExtra<PushApplyInfo>("content_info")!!.instructionId)
        // Accept may raise a confirmation dialog; the safe cast and safe calls let the test go on
        // when the latest dialog is not an AlertDialog or none exists.
        answering.findViewById<View>(R.id.accept).performClick()
        (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)
            ?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        // Accepting starts the preview for the inviter and finishes the in-calling screen.
        val preview = nextStarted()
        assertEquals("sharescreen.intent.action.PREVIEW", preview.action)
        assertEquals(A, preview.getStringExtra("inviter_number"))
        assertTrue(answering.isFinishing)

        // A second screen for the same apply checks the refuse path on its own.
        val refusing = Robolectric.buildActivity(InCallingActivity::class.java,
            RequestIntentFactory.buildInCallingIntent(app, info)).setup().get()
        refusing.findViewById<View>(R.id.refuse).performClick()
        assertTrue(refusing.isFinishing)
        assertFalse(RequestRecordInfo.sharing)
    }

    @Test
    fun notificationClickReopensTheRightScreen() {
        // Without waiting_extra_info, a click reopens the in-calling screen, flagged as opened
        // from the notification.
        val click = Intent(ACTION_USER_CLICK).setPackage(PKG).putExtra("inviter_number", A).putExtra("room_id", "r1")
        app.sendBroadcast(click)
        val inCalling = nextStarted()
        assertEquals("sharescreen.intent.action.IN_CALLING", inCalling.action)
        assertEquals(A, inCalling.getStringExtra("inviter_number"))
        assertTrue(inCalling.getBooleanExtra("in_calling_from_notification", false))

        // With the share-launch flag set and waiting_extra_info attached, the same click leads to
        // the initiator's waiting screen instead.
        koin.get<ShareLaunchData>().setFlag(true)
        app.sendBroadcast(Intent(click).putExtra("waiting_extra_info", WaitingExtraInfo(B, null, null, "r1")))
        assertEquals("sharescreen.intent.action.initiator.WAITING", nextStarted().action)
    }

    /** A sends B a link by SMS, not by push; the link is opened on this device. */
    private fun linkFromA(): String {
        login(A)
        return apply(B, onlyLink = true).shortLink.substringAfter("id=")
    }

    private fun openLink(id: String) = Robolectric.buildActivity(InCallLinkVerifyActivity::class.java,
        Intent(app, InCallLinkVerifyActivity::class.java).putExtra("id", id)).setup()

    @Test
    fun linkIsVerifiedByTheAccountsNumberOrBySmsCode() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        // A phone with no SIM card: the system has no subscription list.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        // A null list, not an empty one, is what models the missing subscription list.
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(null)
        // First case: B is logged in with a token, so the link is accepted by the account's number
        // and no SMS reaches B.
        val first = linkFromA()
        login(B)
        openLink(first)
        assertEquals(ACTION_ROUTER_IN_CALL, nextStarted().action)
        assertTrue(server.messagesTo(B).isEmpty())

        // Clears the sharing state left by the first link before the second.
        RequestRecordInfo.reset()
        val second = linkFromA()
        // Second case: signed in at the server but with an empty access token, so verification
        // goes through an SMS code instead.
        server.signIn(B)
        account.setAccessToken("")
        openLink(second)
        // The server's last message to B holds the code; the first run of six digits is typed into
        // the dialog's edit text, after which the in-call start is expected.
        val sms = awaitMain { server.messagesTo(B).lastOrNull() }
        val dialog = awaitMain { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        dialog.window!!.decorView.findEditText()!!.setText(Regex("\\d{6}").find(sms)!!.value)
        val inCall = nextStarted()
        assertEquals(ACTION_ROUTER_IN_CALL, inCall.action)
        assertEquals(A, inCall.getParcelableExtra<PushApplyInfo>("extra_router_info")!!.mobile)
    }

    /**
     * Depth-first search: the view itself if it is an EditText, otherwise the first match among a
     * ViewGroup's children in order, or null.
     */
    private fun View.findEditText(): EditText? = this as? EditText
        ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findEditText() } }

    private companion object {
        /**
         * The package used as the target for click broadcasts and in status queries.
         */
        const val PKG = "com.coloros.sharescreen"
        const val A = "13800000001"
        const val B = "13800000002"
        const val ACTION_USER_CLICK = "oplus.intent.action.sharescreen.USER_CLICK_NOTIFICATION"
        const val ACTION_ROUTER_IN_CALL = "sharescreen.intent.action.ROUTER_IN_CALL"
    }
}
