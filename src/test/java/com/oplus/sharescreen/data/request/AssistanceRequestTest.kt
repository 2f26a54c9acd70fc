/*
 * Exercises the app's server requests end to end. Each test starts the assistance server, signs
 * accounts in and logs them in the way the home page does, then calls RequestApi methods and
 * checks the RequestResult they return. The cases are login, an apply that pushes to the invited
 * account, result polling, SMS codes on a shared link, and a request signed with another secret.
 * The tests share the account and device objects from Koin, so whichever account logged in last is
 * the one the next request uses.
 */
package com.oplus.sharescreen.data.request

import android.os.Looper
import android.provider.Settings
import app.account.TokenSource
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import callback.RequestResult
import com.google.gson.Gson
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService
import com.oplus.sharescreen.domain.entities.request.AssistanceApply
import com.oplus.sharescreen.domain.entities.request.GetResult
import com.oplus.sharescreen.domain.entities.request.Login
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.assistance.AssistanceServer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The app's requests, through the RequestApi, TokenSource and DeviceInfoProvider its Koin module
 * wires, against the assistance-server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AssistanceRequestTest {

    private lateinit var server: AssistanceServer
    /**
     * These are getters, not stored values: each use looks the object up again in the current
     * global Koin context.
     */
    private val koin get() = GlobalContext.get()
    private val api get() = koin.get<RequestApi>()
    private val account get() = koin.get<TokenSource>()
    private val device get() = koin.get<DeviceInfoProvider>()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Every device has one; the device ids the app makes start from it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        server = AssistanceServer.start(app)
    }

    @After
    fun tearDown() {
        // The secret override is a JVM system property; clearing it keeps the refused-signature
        // case from reaching later tests.
        System.clearProperty("assistance.appSecret")
        server.stop()
    }

    /** Signs in to the account SDK as mobile and logs in to the server, as the home page does. */
    private fun login(mobile: String): RequestResult<Login> = runBlocking {
        server.signIn(mobile)
        // The auth code comes from the account just signed in. The serial number and device id are
        // fetched before the login map reads the device name and model.
        val auth = account.fetchAuthInfo()!!
        device.fetchSerialNumber()
        device.fetchDeviceId()
        api.login(mapOf("authCode" to auth.authCode, "redirectUrl" to auth.authUri,
            "vaId" to device.getDeviceName(), "regId" to device.getDeviceModel())).also {
            // Only a successful login stores a token, and what it stores is the mobile the server
            // returned. A Fail leaves the account's token as it was.
            if (it is RequestResult.Success) account.setAccessToken(it.data.mobile)
        }
    }

    /**
     * Sends an apply from the current login to target, with fixed resolution, version and media
     * fields. The cast to Success makes a failed apply throw ClassCastException in the test.
     */
    private fun apply(target: String, onlyLink: Boolean = false): AssistanceApply = runBlocking {
        val result = api.getAssistanceApply(mapOf("vaId" to device.getDeviceName(),
            "srcMobile" to device.getPackageName(), "targetMobile" to target, "isMaster" to "1",
            "onlyLinkShare" to onlyLink.toString(), "resolution" to "1080x2400", "assistanceType" to "1",
            "senderApkVersion" to "1", "mediaSupportCode" to "3"))
        (result as RequestResult.Success).data
    }

    @Test
    fun loginGivesTheAccountsMobile() {
        assertEquals("13800000001", (login("13800000001") as RequestResult.Success).data.mobile)
    }

    @Test
    fun applyReachesTheInvitedAccountByPush() {
        // The capture service is created before anything is sent, so it can collect the push for
        // the invited account.
        val pushed = Robolectric.buildService(PushCapture::class.java).create().get()
        // B logs in first so the server knows the target account. A logs in last, so A is signed
        // in when it sends the apply.
        login("13800000002")
        login("13800000001")
        val apply = apply("13800000002")
        // Runs the main looper so a push delivered through it reaches processMessage before
        // contents is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(apply.targetLogin)
        // single() fails if the push arrived zero times or more than once.
        val info = Gson().fromJson(pushed.contents.single(), PushApplyInfo::class.java)
        assertEquals(apply.instructionId, info.instructionId)
        assertEquals("13800000001", info.mobile)
    }

    @Test
    fun pollingShowsTheStatusTheOtherSideUploaded() {
        login("13800000002")
        login("13800000001")
        val apply = apply("13800000002")
        val done = CountDownLatch(1)
        val seen = CopyOnWriteArrayList<GetResult>()
        // Polled every 5 ms, so several requests are in flight when the status changes.
        api.requestResult(mapOf("instructionId" to apply.instructionId, "packageName" to PACKAGE), emptyList(), 5, 2000,
            { seen += it; done.countDown() }, { _, _ -> done.countDown() })
        // Signs in as B, the target, so the status-6 upload below comes from the other side.
        server.signIn("13800000002")
        runBlocking {
            api.uploadResult(mapOf("instructionId" to apply.instructionId, "status" to "6", "packageName" to PACKAGE))
        }
        // Either callback counts the latch down, so a failure also ends the wait. The status
        // assertion below tells the two apart.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // The extra 500 ms lets poll requests still in flight finish, so a second answer would
        // reach seen before the check.
        Thread.sleep(500)
        // The poll ends once: one answer, however many requests saw the new status.
        assertEquals(listOf(6), seen.map { it.status })
    }

    @Test
    fun linkReceiverVerifiesBySmsCode() {
        val (apply, id) = codeSentForLink()
        // Takes the first six-digit run in the last message the server sent to B.
        val code = Regex("\\d{6}").find(server.messagesTo("13800000002").last())!!.value
        val verified = runBlocking {
            api.verifyCode(mapOf("vaId" to device.getDeviceName(), "id" to id, "mobileCode" to code))
        }
        assertEquals(apply.statusInstructionId, (verified as RequestResult.Success).data.statusInstructionId)
    }

    @Test
    fun wrongSmsCodeIsRefused() {
        val (_, id) = codeSentForLink()
        val verified = runBlocking {
            api.verifyCode(mapOf("vaId" to device.getDeviceName(), "id" to id, "mobileCode" to "000000"))
        }
        assertEquals(1005011, (verified as RequestResult.Fail).code)
    }

    @Test
    fun requestSignedWithAnotherSecretIsRefused() {
        // With a different signing secret the server must refuse the login with a Fail.
        System.setProperty("assistance.appSecret", "not-the-servers-secret")
        assertEquals(1004001, (login("13800000001") as RequestResult.Fail).code)
    }

    /** A sends a link to B; B opens it, is not the account invited on this device, and asks for a code. */
    private fun codeSentForLink(): Pair<AssistanceApply, String> {
        login("13800000001")
        val apply = apply("13800000002", onlyLink = true)
        // The link id is everything after id= in the short link.
        val id = apply.shortLink.substringAfter("id=")
        val verify = runBlocking { api.verifyMobile(mapOf("vaId" to device.getDeviceName(), "id" to id)) }
        val target = (verify as RequestResult.Success).data.targetMobile
        assertEquals("13800000002", target)
        val sent = runBlocking {
            api.sendSmsResult(mapOf("vaId" to device.getDeviceName(), "id" to id, "targetMobile" to target))
        }
        assertTrue((sent as RequestResult.Success).data.sendResult)
        return apply to id
    }

    class PushCapture : DataMessageCallbackService() {
        val contents = mutableListOf<String>()

        override fun processMessage(context: android.content.Context, message: DataMessage) {
            // content!! throws if a message arrives without content.
            contents.add(message.content!!)
        }
    }

    private companion object {
        const val PACKAGE = "com.coloros.sharescreen"
    }
}
