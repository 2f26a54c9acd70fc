/*
 * Tests the public ShareScreenAgent calls a host app makes, with the app's own bridge service
 * wired in for the bind. Setup resolves the bridge service from the manifest, creates it and
 * registers its binder for that component, then initialises the agent; teardown disconnects every
 * bound connection. Results come back through a callback that appends codes to a shared list.
 * awaitStatus runs the main looper until a code is there and removes it, so each assertion takes
 * the oldest code. Started pages are read from the application's queue of started intents.
 */
package com.oplus.sharescreen.sdk

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import com.coloros.sharescreen.sharing.service.SdkBridgeService
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.sdk.aidl.IRequestCallback
import com.oplus.sharescreen.sdk.aidl.ISharingChangeListener
import com.oplus.sharescreen.sdk.bean.InCallingInfo
import com.oplus.sharescreen.sdk.bean.ResultCode
import com.oplus.sharescreen.sdk.bean.WaitingInfo
import com.oplus.sharescreen.sdk.utils.SdkConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import statement.StatementRepository
import stubs.assistance.AssistanceServer

/** The host app's part: init, then the public calls, against the app's manifest. */
@RunWith(RobolectricTestRunner::class)
class ShareScreenAgentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Binder callbacks write to statuses while the test thread reads it, so every access locks on
     * the list itself.
     */
    private val statuses = mutableListOf<Int>()
    private val callback = object : StatusCallback {
        override fun onStatus(status: Int) {
            synchronized(statuses) { statuses.add(status) }
        }
    }

    private lateinit var server: AssistanceServer

    /** The app's bridge service, bound by the action and package of its exported manifest entry. */
    @Before
    fun initAgent() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        server = AssistanceServer.start(app)
        // RequestRecordInfo holds shared static state; resetting it keeps a sharing flag from an
        // earlier test out of these results.
        RequestRecordInfo.reset()
        val intent = Intent(SdkConstants.ACTION_BRIDGE_SERVICE).setPackage(SdkConstants.SHARE_SCREEN_PKG)
        // Resolving through the package manager requires the manifest to declare a service for
        // this action and package; !! fails the test when none matches.
        val entry = app.packageManager.resolveService(intent, 0)!!.serviceInfo
        val service = Robolectric.buildService(Class.forName(entry.name).asSubclass(SdkBridgeService::class.java), intent).create().get()
        // Binding to that component now returns this service's binder, so the agent's bind reaches
        // it in the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(entry.packageName, entry.name), service.onBind(intent))
        ShareScreenAgent.init(app, ShareScreenConfig.Builder().build())
    }

    /** The app's service goes with the test's app, so the next test binds afresh. */
    @After
    fun unbind() {
        shadowOf(app).boundServiceConnections.forEach { it.onServiceDisconnected(null) }
        server.stop()
    }

    /** Runs the main looper, as the host's main thread would, until the callback has answered. */
    private fun awaitStatus(): Int {
        // Waits up to 5 s. If nothing arrives, removeAt(0) on the empty list throws and the test
        // fails.
        val end = System.currentTimeMillis() + 5000
        while (synchronized(statuses) { statuses.isEmpty() } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return synchronized(statuses) { statuses.removeAt(0) }
    }

    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    private fun waitingBundle(info: WaitingInfo) = Bundle().apply {
        putParcelable(SdkConstants.EXTRA_SDK_WAITING_INFO, info)
    }

    @Test
    fun publicCallsReachTheAppsPages() {
        assertTrue(ShareScreenAgent.isShareScreenAppSupport())
        assertTrue(ShareScreenAgent.isAppSupportImmersiveShare())

        ShareScreenAgent.startImmersiveShare(app, callback)
        assertEquals(ResultCode.APP_SWITCH.code, awaitStatus())
        assertEquals(SdkConstants.ACTION_ROUTER_IMMERSIVE_SHARE, nextStarted().action)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Every field is filled, unlike the refused case below, so the call goes on to the privacy
        // page.
        val info = WaitingInfo("t", "u1", "com.example.host", "Host", 1, "observer", "client")
        ShareScreenAgent.startWaiting(activity, waitingBundle(info), callback)
        assertEquals(ResultCode.APP_SWITCH.code, awaitStatus())
        val privacy = nextStarted()
        assertEquals(SdkConstants.ACTION_PRIVACY_PAGE, privacy.action)
        assertEquals(SdkConstants.SHARE_SCREEN_PKG, privacy.`package`)
        assertEquals(SdkConstants.NEXT_REQUEST, privacy.getIntExtra(SdkConstants.EXTRA_NEXT_FLAG, 0))
        assertEquals(info, privacy.getParcelableExtra<WaitingInfo>(SdkConstants.EXTRA_SDK_WAITING_INFO))
    }

    @Test
    fun waitingWithoutCompleteInfoIsRefused() {
        // Only callPkg is set, so the agent answers ERROR_PARAM and starts no page.
        ShareScreenAgent.startWaiting(app, waitingBundle(WaitingInfo(callPkg = "com.example.host")), callback)
        assertEquals(ResultCode.ERROR_PARAM.code, awaitStatus())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun publicCallsReachTheBridge() {
        // Records agreement to basic use before the bridge is asked for its state.
        GlobalContext.get().get<StatementRepository>().updateBaseUseAgreement(true, true)
        ShareScreenAgent.getSharingStatusAsync(callback)
        assertEquals(ResultCode.NOT_SHARING.code, awaitStatus())

        ShareScreenAgent.registerSharingChangeListener(object : ISharingChangeListener.Stub() {
            override fun onChanged(sharing: Boolean) { callback.onStatus(if (sharing) 1 else 0) }
        })
        // Registering reports the current state at once: 0, not sharing.
        assertEquals(0, awaitStatus())
        // Setting the shared flag reaches the registered listener, which adds 1 through the same
        // callback.
        RequestRecordInfo.sharing = true
        assertEquals(1, awaitStatus())
        val inCalling = Bundle().apply {
            putParcelable(SdkConstants.EXTRA_SDK_IN_CALLING_INFO,
                InCallingInfo("t", "u", "com.example.host", "Host", 1, "room", "i1", "s1", "1080x2400"))
        }
        ShareScreenAgent.startInCalling(app, inCalling, callback)
        // While sharing is on, startInCalling is refused with APP_IN_SHARING and no page is
        // started.
        assertEquals(ResultCode.APP_IN_SHARING.code, awaitStatus())

        RequestRecordInfo.sharing = false
        assertEquals(0, awaitStatus())
        ShareScreenAgent.startInCalling(app, inCalling, callback)
        assertEquals(ResultCode.APP_SWITCH.code, awaitStatus())
        // awaitStarted waits for the in-call page, which may be started after the status code
        // arrives.
        assertEquals(SdkConstants.ACTION_IN_CALL, awaitStarted().action)

        ShareScreenAgent.uploadInstructionState(Bundle(), object : IRequestCallback.Stub() {
            override fun onSucceed() = Unit
            override fun onFailed(code: Int) = callback.onStatus(code)
        })
        // An empty bundle is refused; onFailed passes ERROR_PARAM on to the status list.
        assertEquals(ResultCode.ERROR_PARAM.code, awaitStatus())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * Runs the main looper and checks the app's started queue every 10 ms for up to 5 s, throwing
     * if nothing was started.
     */
    private fun awaitStarted(): Intent {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no activity started")
    }
}
