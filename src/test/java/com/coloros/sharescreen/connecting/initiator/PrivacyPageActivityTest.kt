/*
 * Tests the SDK entry page for two next flags. open(1) with waiting info must apply through the
 * server and forward to the waiting page. open(3) with in-call info must forward straight to the
 * in-call page. Each test goes through open, which first checks that the intent resolves to this
 * page. The base use agreement is accepted before every test, and the bed is stopped after it.
 */
package com.coloros.sharescreen.connecting.initiator

import android.content.Intent
import android.os.Bundle
import app.identity.DeviceInfoProvider
import com.coloros.sharescreen.connecting.initiator.view.PrivacyPageActivity
import com.coloros.sharescreen.connecting.initiator.view.WaitingActivity
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.sdk.bean.CallType
import com.oplus.sharescreen.sdk.bean.InCallingInfo
import com.oplus.sharescreen.sdk.bean.WaitingInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import statement.StatementRepository

/** The page an app's share SDK opens applies for the share and moves on to waiting, or to in-call. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPageActivityTest {

    private val bed = InitiatorTestBed()

    @Before
    fun agreed() = bed.koin.get<StatementRepository>().updateBaseUseAgreement(true, true)

    @After
    fun tearDown() = bed.stop()

    /**
     * Both SDK extras are added on top of the caller's bundle; the package is set so the manifest
     * resolution check can succeed.
     */
    private fun open(nextFlag: Int, extras: Bundle): PrivacyPageActivity {
        val intent = Intent("sharescreen.intent.action.PRIVACY_PAGE").setPackage(bed.app.packageName)
            .putExtras(extras).putExtra("extra_next_flag", nextFlag).putExtra("extra_sdk_from_flag", true)
        assertEquals(PrivacyPageActivity::class.java.name, bed.app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(PrivacyPageActivity::class.java, intent).setup().get()
    }

    @Test
    fun sdkWaitingRequestIsAppliedAndSwitchesToWaiting() {
        // The invitee's user id comes from the server's sign-in. The initiator logs in before its
        // own id is read, and both ids go into the waiting info.
        val invitee = bed.server.signIn("13800000002").userId
        bed.login("13800000001")
        val me = bed.server.signIn("13800000001").userId
        // uniqueId takes the device name from the same provider that the bed's login sent as vaId.
        val info = WaitingInfo(uniqueId = bed.koin.get<DeviceInfoProvider>().getDeviceName(), callPkg = "com.example.chat",
            showName = "Bob", type = CallType.VALUE_APPLY_SCREEN.code, observerUserId = me, clientUserId = invitee)
        // Flag 1 together with the waiting-info extra is the case that must apply and then switch
        // to waiting.
        val page = open(1, Bundle().apply { putParcelable("extra_sdk_waiting_info", info) })

        bed.idleUntil { shadowOf(page).peekNextStartedActivity() != null }
        val next = shadowOf(page).nextStartedActivity
        assertEquals("sharescreen.intent.action.initiator.WAITING", next.action)
        // The waiting info must be handed on unchanged, compared by equality.
        assertEquals(info, next.getParcelableExtra<WaitingInfo>("extra_sdk_waiting_info"))
        // A non-empty room id on the apply record shows that the apply reached the server before
        // the page moved on.
        assertTrue(RequestRecordInfo.assistanceApply.roomId.isNotEmpty())
        assertTrue(page.isFinishing)

        // The waiting page stays for the invitation and starts the session service that polls its answer.
        val waiting = Robolectric.buildActivity(WaitingActivity::class.java, next).setup().get()
        // Only the first queued service start is peeked, so the app's very first started service
        // must be the connecting one.
        bed.idleUntil { shadowOf(bed.app).peekNextStartedService() != null }
        assertFalse(waiting.isFinishing)
        assertEquals("sharescreen.intent.action.CONNECTING_SERVICE", shadowOf(bed.app).nextStartedService.action)
    }

    @Test
    fun sdkInCallRequestSwitchesToInCall() {
        // No login and no idling here: the switch to in-call is checked right after setup, with an
        // empty InCallingInfo.
        val page = open(3, Bundle().apply { putParcelable("extra_sdk_in_calling_info", InCallingInfo()) })
        assertEquals("sharescreen.intent.action.IN_CALLING", shadowOf(page).nextStartedActivity.action)
        assertTrue(page.isFinishing)
    }
}
