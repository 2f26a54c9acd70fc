package com.coloros.sharescreen.connecting.initiator

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.account.TokenSource
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import callback.RequestResult
import com.coloros.sharescreen.TwoPhones
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.initiator.view.StartShareActivity
import com.coloros.sharescreen.connecting.initiator.view.WaitingActivity
import com.coloros.sharescreen.sharing.service.ConnectingService
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.ortcstate.ORTCState
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.assistance.AssistanceServer

/**
 * The app as the initiator pages find it: server stand-ins and the invitee's phone ([phones], the app
 * being phone A), signed-in accounts, Wi-Fi, permissions.
 */
class InitiatorTestBed {
    val app: Application = RuntimeEnvironment.getApplication()
    val phones = TwoPhones()
    val server: AssistanceServer = phones.assistance
    val koin get() = GlobalContext.get()

    init {
        // The state manager (a process singleton) outlives each test's Application: it listens to this one's engine.
        StateManager.getInstance().ortcState = ORTCState(koin.get(), koin.get())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
            Manifest.permission.POST_NOTIFICATIONS)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
    }

    /** Signs in to the account SDK as mobile and logs in to the server, as the home page does. */
    fun login(mobile: String) = runBlocking {
        server.signIn(mobile)
        val account = koin.get<TokenSource>()
        val device = koin.get<DeviceInfoProvider>()
        val auth = account.fetchAuthInfo()!!
        device.fetchSerialNumber()
        device.fetchDeviceId()
        val login = koin.get<RequestApi>().login(mapOf("authCode" to auth.authCode, "redirectUrl" to auth.authUri,
            "vaId" to device.getDeviceName(), "regId" to device.getDeviceModel()))
        account.setAccessToken((login as RequestResult.Success).data.mobile)
    }

    /** Runs the main looper until [done] holds (the app's requests run on other threads). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun stop() = phones.stop()

    fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.toList()

    /** A (13800000001) invites 13800000002 from the start page; the waiting page it opens runs as phone A. */
    fun waitingPage(): WaitingActivity {
        login("13800000002")
        login("13800000001")
        val start = Robolectric.buildActivity(StartShareActivity::class.java,
            Intent("sharescreen.intent.action.START_SHARE").putExtra("share_type", "APPLY_SCREEN_SEND")).setup().get()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        input.findViewById<EditText>(R.id.edit_input)!!.setText("13800000002")
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shadowOf(start).peekNextStartedActivity() != null }
        val waiting = phones.a.run {
            Robolectric.buildActivity(WaitingActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        }
        // Once the room is ready the page starts the session service, which the system then runs.
        var connecting: Intent? = null
        idleUntil { startedServices().firstOrNull { it.action == CONNECTING }?.also { connecting = it } != null }
        Robolectric.buildService(ConnectingService::class.java, connecting).create().startCommand(0, 1)
        return waiting
    }

    private companion object {
        const val CONNECTING = "sharescreen.intent.action.CONNECTING_SERVICE"
    }
}
