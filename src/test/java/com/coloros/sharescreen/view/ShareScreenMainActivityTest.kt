package com.coloros.sharescreen.view

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import app.identity.DeviceInfoProvider
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.utils.PreferenceKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.assistance.AssistanceServer
import java.time.Duration

/** The home and settings page, as a new user meets it. */
@RunWith(RobolectricTestRunner::class)
class ShareScreenMainActivityTest {

    private fun open(): ShareScreenMainFragment {
        val activity = Robolectric.buildActivity(ShareScreenMainActivity::class.java).setup().get()
        return activity.supportFragmentManager.findFragmentById(R.id.container) as ShareScreenMainFragment
    }

    private fun idle(until: () -> Boolean = { true }) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (until()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun newInstallStatementSignInSettingsAndShareMyScreen() {
        val app = RuntimeEnvironment.getApplication()
        val server = AssistanceServer.start(app)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        server.signIn("13800000001")
        // PreferenceKeys keeps the first Application's preferences, so earlier tests' values stay.
        PreferenceKeys.receiveWhoPref = 0
        PreferenceKeys.hideNotificationPref = false
        // Every device has one; the device ids the login sends start from it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")

        // A new install started from the launcher shows the statement; the page stays signed out.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(ShareScreenMainActivity::class.java, launch).setup().get()
        var page = activity.supportFragmentManager.findFragmentById(R.id.container) as ShareScreenMainFragment
        assertEquals(false, page.viewModel.loginState.value)
        assertTrue(page.findPreference<Preference>("key_top_auth_tip_category")!!.isVisible)

        // While the user reads the statement the app's start-up fetch gets the push register id;
        // agreeing goes on to signing in, and this first sign-in logs in.
        idle { GlobalContext.get().get<DeviceInfoProvider>().getDeviceModel().isNotBlank() }
        StatementDialogActivityTest.agreeToStatementOf(activity)
        page = activity.supportFragmentManager.findFragmentById(R.id.container) as ShareScreenMainFragment
        idle { page.viewModel.loginState.value == true && page.viewModel.loading.value == false }
        assertEquals(false, page.findPreference<Preference>("key_top_auth_tip_category")!!.isVisible)

        // "Who may invite me" and "hide notification" are saved and shown again on the next visit.
        val nobody = app.resources.getStringArray(R.array.who_can_send_screen)[2]
        page.findPreference<ListPreference>("key_allow_who_invite")!!.callChangeListener(nobody)
        page.findPreference<TwoStatePreference>("key_hide_notification")!!.performClick()
        idle()
        assertEquals(2, PreferenceKeys.receiveWhoPref)
        assertEquals(true, PreferenceKeys.hideNotificationPref)
        val again = open()
        idle()
        assertEquals(nobody, again.findPreference<ListPreference>("key_allow_who_invite")!!.value)
        assertEquals(true, again.findPreference<TwoStatePreference>("key_hide_notification")!!.isChecked)

        // "Share my screen" opens the invitation page.
        shadowOf(activity).clearNextStartedActivities()
        page.findPreference<Preference>("key_share_my_screen")!!.performClick()
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("sharescreen.intent.action.START_SHARE", started.action)
        assertEquals("APPLY_SCREEN_SEND", started.getStringExtra("share_type"))
    }
}
