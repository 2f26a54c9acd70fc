package com.oplus.sharescreen.data.ortc

import android.os.Looper
import android.provider.Settings
import app.connect.ConnectCallback
import app.connect.ShareController
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import app.account.TokenSource
import com.oplus.sharescreen.data.account.AccountManager
import com.oplus.sharescreen.data.config.DeviceConfig
import com.oplus.sharescreen.data.request.RequestRepository
import com.oplus.sharescreen.data.state.ConnectStateImpl
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import connect.SwitchCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import share.ShareStateHolder

/**
 * The media session (J11) through the ShareController Koin gives the app.
 */
@RunWith(RobolectricTestRunner::class)
class ORTCManagerTest {

    private val controller get() = GlobalContext.get().get<ShareController>()

    @Before
    fun setUp() {
        // Every device has one; the user id the engines join with starts from it.
        Settings.Secure.putString(
            RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c"
        )
        // The app's module (di/AppModuleKt) joins the Application's Koin start once all its classes
        // build; until then the lines the session needs are loaded here.
        if (GlobalContext.get().getOrNull<ShareController>() == null) {
            loadKoinModules(module {
                single<TokenSource> { AccountManager() }
                single<DeviceInfoProvider> { DeviceConfig(get()) }
                single<RequestApi> { RequestRepository(get()) }
                single<ShareStateHolder> { ConnectStateImpl() }
                single<ShareController> { ORTCManagerImpl() }
            })
        }
    }

    @Test
    fun requestRoleWithV2EngineIsReadyAtOnce() {
        val events = mutableListOf<String>()
        controller.setFrameRate(2)
        controller.requestRole(true, object : SwitchCallback {
            override fun onReady() { events += "ready" }
            override fun onAlreadyCreated() { events += "already" }
            override fun onTokenError() { events += "error" }
        })
        // A second start in the same session is refused until the session is torn down.
        controller.requestRole(true, object : SwitchCallback {
            override fun onReady() { events += "ready" }
            override fun onAlreadyCreated() { events += "already" }
            override fun onTokenError() { events += "error" }
        })
        controller.connect()
        assertEquals(listOf("ready", "already"), events)
    }

    @Test
    fun hangUpTellsTheListenerTheReason() {
        val reasons = mutableListOf<HangupReason>()
        controller.addListener(object : ConnectCallback {
            override fun onHangUp(reason: HangupReason) { reasons += reason }
        })
        controller.canHangUp(HangupReason.END_SHARING)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(HangupReason.END_SHARING), reasons)
        assertFalse(controller.isConnected())
    }
}
