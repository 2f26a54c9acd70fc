package com.coloros.sharescreen.connecting.receiver

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import app.account.TokenSource
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import callback.RequestResult
import com.coloros.sharescreen.connecting.receiver.service.MspPushMessageService
import com.google.gson.Gson
import com.heytap.msp.push.service.DataMessageCallbackService
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.request.AssistanceApply
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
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
import org.robolectric.shadows.ShadowSettings
import statement.StatementRepository
import stubs.assistance.AssistanceServer

/** The receiving side: pushes, the in-calling screen, notification clicks and invitation links. */
@RunWith(RobolectricTestRunner::class)
class ReceiverFlowTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: AssistanceServer
    private val koin get() = GlobalContext.get()
    private val api get() = koin.get<RequestApi>()
    private val account get() = koin.get<TokenSource>()
    private val device get() = koin.get<DeviceInfoProvider>()

    @Before
    fun setUp() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        server = AssistanceServer.start(app)
        koin.get<StatementRepository>().updateBaseUseAgreement(true, true)
        ShadowSettings.setCanDrawOverlays(true)
        RequestRecordInfo.reset()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** Signs in to the account SDK as mobile and logs in to the server, as the home page does. */
    private fun login(mobile: String) = runBlocking {
        server.signIn(mobile)
        val auth = account.fetchAuthInfo()!!
        device.fetchSerialNumber()
        device.fetchDeviceId()
        val login = api.login(mapOf("authCode" to auth.authCode, "redirectUrl" to auth.authUri,
            "vaId" to device.getDeviceName(), "regId" to device.getDeviceModel()))
        account.setAccessToken((login as RequestResult.Success).data.mobile)
    }

    private fun apply(target: String, onlyLink: Boolean = false): AssistanceApply = runBlocking {
        val result = api.getAssistanceApply(mapOf("vaId" to device.getDeviceName(),
            "srcMobile" to device.getPackageName(), "targetMobile" to target, "isMaster" to "1",
            "onlyLinkShare" to onlyLink.toString(), "resolution" to "1080x2400", "assistanceType" to "1",
            "senderApkVersion" to "1", "mediaSupportCode" to "3"))
        (result as RequestResult.Success).data
    }

    private fun statusOf(instructionId: String): Int = runBlocking {
        (api.getResult(mapOf("instructionId" to instructionId, "packageName" to PKG)) as RequestResult.Success).data.status
    }

    /** Runs the main looper, as the app's main thread would, until [probe] gives a value. */
    private fun <T> awaitMain(probe: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun nextStarted(): Intent = awaitMain { shadowOf(app).nextStartedActivity }

    /** B is logged in on this device; A invites B, and B's account is the one signed in here. */
    private fun invitationToThisDevice(): AssistanceApply {
        Robolectric.buildService(MspPushMessageService::class.java).create()
        login(B)
        login(A)
        val apply = apply(B)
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
        assertEquals(4, statusOf(apply.instructionId))
        assertTrue(RequestRecordInfo.sharing)
    }

    @Test
    fun stalePushIsRefusedWithTimeoutStatus() {
        Robolectric.buildService(MspPushMessageService::class.java).create()
        login(A)
        val apply = apply(B, onlyLink = true)
        val stale = PushApplyInfo(apply.instructionId, apply.statusInstructionId, "", apply.roomId, A,
            "1080x2400", 1, System.currentTimeMillis() - 120_000, 1, 3)
        DataMessageCallbackService.deliver(app, DataMessageCallbackService.getRegisterId(app), Gson().toJson(stale))
        assertEquals(22, awaitMain { statusOf(apply.instructionId).takeIf { it != 0 } })
        assertFalse(RequestRecordInfo.sharing)
    }

    private companion object {
        const val PKG = "com.coloros.sharescreen"
        const val A = "13800000001"
        const val B = "13800000002"
        const val ACTION_ROUTER_IN_CALL = "sharescreen.intent.action.ROUTER_IN_CALL"
    }
}
