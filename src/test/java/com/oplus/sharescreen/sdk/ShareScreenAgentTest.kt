package com.oplus.sharescreen.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.oplus.sharescreen.sdk.bean.ResultCode
import com.oplus.sharescreen.sdk.bean.WaitingInfo
import com.oplus.sharescreen.sdk.utils.SdkConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host app's part: init, then the public calls, against the app's manifest. */
@RunWith(RobolectricTestRunner::class)
class ShareScreenAgentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val statuses = mutableListOf<Int>()
    private val callback = object : StatusCallback {
        override fun onStatus(status: Int) {
            synchronized(statuses) { statuses.add(status) }
        }
    }

    @Before
    fun initAgent() {
        ShareScreenAgent.init(app, ShareScreenConfig.Builder().build())
    }

    /** Runs the main looper, as the host's main thread would, until the callback has answered. */
    private fun awaitStatus(): Int {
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
        ShareScreenAgent.startWaiting(app, waitingBundle(WaitingInfo(callPkg = "com.example.host")), callback)
        assertEquals(ResultCode.ERROR_PARAM.code, awaitStatus())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
