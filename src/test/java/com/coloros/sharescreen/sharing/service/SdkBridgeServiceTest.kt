/*
 * Exercises SdkBridgeService the way another app reaches it. The entry is resolved by action and
 * package, the service is built with Robolectric, and its onBind binder is registered with the
 * shadow application so bindService hands it to a ServiceConnection; calls then go through
 * IBridgeService.Stub.asInterface. Answers are checked against RequestRecordInfo's sharing flag,
 * the StatementRepository agreement, and instruction statuses on the AssistanceServer started per
 * test.
 */
package com.coloros.sharescreen.sharing.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import app.network.RequestApi
import callback.RequestResult
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.request.AssistanceApply
import com.oplus.sharescreen.sdk.aidl.IBridgeService
import com.oplus.sharescreen.sdk.aidl.IRequestCallback
import com.oplus.sharescreen.sdk.aidl.ISharingChangeListener
import com.oplus.sharescreen.sdk.bean.InCallingInfo
import com.oplus.sharescreen.sdk.bean.ResultCode
import com.oplus.sharescreen.sdk.bean.UploadInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import statement.StatementRepository
import stubs.assistance.AssistanceServer
import java.time.Duration

/** The bridge other apps bind: each IBridgeService call answered from the share state and the server. */
@RunWith(RobolectricTestRunner::class)
class SdkBridgeServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: AssistanceServer
    private val api get() = GlobalContext.get().get<RequestApi>()

    @Before
    fun setUp() {
        // Gives the device a fixed ANDROID_ID before the server and any lookup read it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        server = AssistanceServer.start(app)
        // Clears the sharing flag and stored apply so each test starts as not sharing.
        RequestRecordInfo.reset()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** Binds as another app does: by the action and package of the app's exported manifest entry. */
    private fun bind(): IBridgeService {
        val intent = Intent(ACTION_BRIDGE).setPackage(PKG)
        // Resolution goes through the manifest, so the export flag and the class name checked
        // below are the real entry.
        val entry = app.packageManager.resolveService(intent, 0)!!.serviceInfo
        assertTrue(entry.exported)
        assertEquals(SdkBridgeService::class.java.name, entry.name)
        val service = Robolectric.buildService(SdkBridgeService::class.java, intent).create().get()
        // Robolectric binds nothing by itself; this mapping makes bindService deliver this
        // instance's binder to the connection.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(entry.packageName, entry.name), service.onBind(intent))
        var bound: IBinder? = null
        app.bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) { bound = binder }
            override fun onServiceDisconnected(name: ComponentName?) = Unit
        }, Context.BIND_AUTO_CREATE)
        // onServiceConnected is posted to the main looper, so the binder is only set after idling.
        return IBridgeService.Stub.asInterface(awaitMain { bound })
    }

    /**
     * Unlike a plain idle, each round advances the main-looper clock by 20 ms, so delayed tasks
     * also run. It gives up after 10 seconds with AssertionError.
     */
    private fun <T> awaitMain(probe: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            probe()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Signs A in on the server only; no app login is made before the apply request.
     */
    private fun invitation(): AssistanceApply = runBlocking {
        server.signIn(A)
        (api.getAssistanceApply(mapOf("vaId" to "va", "srcMobile" to A, "targetMobile" to B, "isMaster" to "1",
            "onlyLinkShare" to "true")) as RequestResult.Success).data
    }

    private fun statusOf(instructionId: String): Int = runBlocking {
        (api.getResult(mapOf("instructionId" to instructionId, "packageName" to PKG)) as RequestResult.Success).data.status
    }

    private fun inCallingBundle(apply: AssistanceApply) = Bundle().apply {
        putParcelable("extra_sdk_in_calling_info", InCallingInfo("t", "u", HOST, "Host", 1, apply.roomId,
            apply.instructionId, apply.statusInstructionId, "1080x2400"))
    }

    @Test
    fun bridgeAnswersFromTheShareStateAndTheServer() {
        val bridge = bind()
        val changes = mutableListOf<Boolean>()
        val listener = object : ISharingChangeListener.Stub() {
            override fun onChanged(sharing: Boolean) { changes.add(sharing) }
        }
        // Registering reports the current value at once, so the listener records false first and
        // then true when the flag flips. After unregistering, the later reset to false is not
        // heard, which leaves exactly [false, true].
        assertEquals(ResultCode.NOT_SHARING.code, bridge.sharingStatus)
        bridge.registerSharingChangeListener(listener)
        RequestRecordInfo.sharing = true
        assertEquals(ResultCode.APP_IN_SHARING.code, bridge.sharingStatus)
        bridge.unregisterSharingChangeListener(listener)
        RequestRecordInfo.sharing = false
        assertEquals(listOf(false, true), changes)

        assertEquals(ResultCode.PRIVACY_DISAGREE.code, bridge.privacyState)
        GlobalContext.get().get<StatementRepository>().updateBaseUseAgreement(true, true)
        assertEquals(ResultCode.PRIVACY_AGREE.code, bridge.privacyState)

        val apply = invitation()
        var uploaded = false
        bridge.uploadInstructionState(Bundle().apply {
            putParcelable("extra_sdk_upload_info", UploadInfo("t", "u", HOST, apply.instructionId, 6))
        }, object : IRequestCallback.Stub() {
            override fun onSucceed() { uploaded = true }
            override fun onFailed(code: Int) = Unit
        })
        // The upload runs asynchronously and the test proceeds only after onSucceed. onFailed is
        // ignored, so a failure shows up as a timeout.
        awaitMain { uploaded.takeIf { it } }
        assertEquals(6, statusOf(apply.instructionId))

        val cancelled = invitation()
        // The first invitation's status instruction is set to 13 before the switch is asked for.
        runBlocking { api.uploadResult(mapOf("instructionId" to cancelled.statusInstructionId, "status" to "13", "packageName" to PKG)) }
        bridge.switchToInCalling(inCallingBundle(cancelled))
        bridge.switchToInCalling(inCallingBundle(apply))
        // Only the second switch opens the in-calling page: the intent carries that apply's status
        // instruction id, and no further started activity is queued.
        val inCalling = awaitMain { shadowOf(app).nextStartedActivity }
        assertEquals("sharescreen.intent.action.IN_CALLING", inCalling.action)
        assertEquals(apply.statusInstructionId, inCalling.getParcelableExtra<InCallingInfo>("extra_sdk_in_calling_info")!!.statusInstructionIdInfo)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aClientLeavingKeepsTheListenerThatReplacedItsOwn() {
        val a = object : ISharingChangeListener.Stub() { override fun onChanged(sharing: Boolean) = Unit }
        val changes = mutableListOf<Boolean>()
        val b = object : ISharingChangeListener.Stub() { override fun onChanged(sharing: Boolean) { changes.add(sharing) } }
        // Each bind builds a new service instance, so the two clients hold separate binders.
        val clientA = bind()
        clientA.registerSharingChangeListener(a)
        bind().registerSharingChangeListener(b)
        clientA.unregisterSharingChangeListener(a)
        RequestRecordInfo.sharing = true
        // b's registration reports false at once, and it still hears true after client A removes
        // its own listener.
        assertEquals(listOf(false, true), changes)
    }

    private companion object {
        const val PKG = "com.coloros.sharescreen"
        /**
         * Used as the calling package in the SDK bundles.
         */
        const val HOST = "com.example.host"
        const val ACTION_BRIDGE = "sharescreen.intent.action.BRIDGE_SERVICE"
        const val A = "13800000001"
        const val B = "13800000002"
    }
}
