/*
 * Builds ShareScreenImmersiveMainActivity with Robolectric in two cases. In one, a share is
 * already marked as running, and the activity must finish with a toast. In the other, a fresh
 * install opens through the SDK's entry action, and once the statement is agreed to the activity
 * must start the invitation page and finish.
 */
package com.coloros.sharescreen.view

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import app.identity.DeviceInfoProvider
import com.coloros.sharescreen.R
import com.oplus.sharescreen.data.request.RequestRecordInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubs.assistance.AssistanceServer
import java.time.Duration

/** The in-app (immersive) share entry. */
@RunWith(RobolectricTestRunner::class)
class ShareScreenImmersiveMainActivityTest {

    /**
     * Up to 100 rounds, each advancing the main-looper clock by one second and sleeping 20 ms. It
     * returns as soon as until holds, and it also returns silently when the rounds run out,
     * leaving the next assertion to fail.
     */
    private fun idle(until: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (until()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun refusesWhileSharing() {
        RequestRecordInfo.sharing = true
        // The flag is reset in finally, so a failed assertion does not leave later tests seeing a
        // share in progress.
        try {
            val activity = Robolectric.buildActivity(ShareScreenImmersiveMainActivity::class.java).create().get()
            // Runs the work create posted, which is where the activity finishes and shows its
            // toast.
            ShadowLooper.idleMainLooper()
            assertTrue(activity.isFinishing)
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_screen_has_shared),
                ShadowToast.getTextOfLatestToast())
        } finally {
            RequestRecordInfo.sharing = false
        }
    }

    @Test
    fun firstUseOnNewInstallGoesOnToTheInvitationPage() {
        val app = RuntimeEnvironment.getApplication()
        AssistanceServer.start(app).signIn("13800000003")
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Gives the active network the internet and validated capabilities before the activity
        // starts.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")

        // The SDK's entry; a new install first shows the statement.
        val entry = Intent("sharescreen.intent.action.ROUTER_IMMERSIVE_SHARE").setPackage(app.packageName)
        val activity = Robolectric.buildActivity(ShareScreenImmersiveMainActivity::class.java, entry).setup().get()
        // The statement is agreed to only after the device info provider has a model to report.
        idle { GlobalContext.get().get<DeviceInfoProvider>().getDeviceModel().isNotBlank() }
        StatementDialogActivityTest.agreeToStatementOf(activity)

        // Signed in with the account, the first use logs in and opens the invitation page.
        idle { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent that the peek above only looked at.
        assertEquals("sharescreen.intent.action.IMMERSIVE_START_SHARE", shadowOf(activity).nextStartedActivity.action)
        assertTrue(activity.isFinishing)
    }
}
