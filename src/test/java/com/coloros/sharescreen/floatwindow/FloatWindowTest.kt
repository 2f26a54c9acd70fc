package com.coloros.sharescreen.floatwindow

import android.app.OplusActivityManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.connect.ShareController
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.floatwindow.floatwindow.InitDataTouchListener
import com.coloros.sharescreen.floatwindow.panel.PanelContentManager
import com.coloros.sharescreen.floatwindow.panel.PanelEntranceView
import com.coloros.sharescreen.floatwindow.panel.PanelSwitchView
import com.coloros.sharescreen.floatwindow.panel.SwitchState
import com.coloros.sharescreen.floatwindow.tracewindow.TraceWindowManager
import com.coloros.sharescreen.statemanager.FakeEngine
import com.coloros.sharescreen.statemanager.StateManager
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowToast

// Its own sandbox (instrumentation differs), so the app's singletons start with this test's engine.
@Config(instrumentedPackages = ["com.coloros.sharescreen.floatwindow"])
@RunWith(RobolectricTestRunner::class)
class FloatWindowTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The engine stand-in, and a device whose framework shares single apps (share-app service, OS version). */
    @Before
    fun engineAndDevice() {
        loadKoinModules(module { single<ShareController> { FakeEngine.controller } })
        FakeEngine.calls.clear()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.oplus.pscanvas"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.oplus.pscanvas"
                metaData = Bundle().apply { putBoolean("share_app", true) }
            }
        })
        ShadowSystemProperties.override("ro.build.version.os_code", "22")
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 5000
        var value = get()
        while (value == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value = get()
        }
        return value ?: throw AssertionError("timed out")
    }

    private fun nextStart(): Intent = await { shadowOf(app).nextStartedService }

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    private fun View.views(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views() } else listOf()

    private fun confirm() {
        FloatWindowManager.getPanelAlertDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A share waits (1001: the service shows the ball), connects (1002: the ball wakes), and the ball opens the panel. */
    private fun shareWithPanel(): Triple<ServiceController<FloatManagerService>, View, View> {
        val state = FloatWindowManager.shareStateManager
        state.shareType = ShareType.APPLY_SCREEN_SEND
        state.shareState = ShareState.WAITING
        val waiting = nextStart()
        assertEquals(1001, waiting.extras!!.getInt("extra_msg_id"))
        val service = Robolectric.buildService(FloatManagerService::class.java, waiting).create().startCommand(0, 1)
        val ball = await { FloatWindowManager.smallView?.takeIf { it.isAttachedToWindow } }

        StateManager.getInstance().initOrtcState()
        FakeEngine.listeners.forEach { it.onConnectSuccessSync() }
        await { state.shareState.takeIf { it == ShareState.CONNECTED } }
        val connected = nextStart()
        assertEquals(1002, connected.extras!!.getInt("extra_msg_id"))
        service.withIntent(connected).startCommand(0, 2)
        await { ball.takeIf { it.visibility == View.VISIBLE } }

        touch(ball, MotionEvent.ACTION_DOWN, 5f, 5f)
        touch(ball, MotionEvent.ACTION_UP, 5f, 5f)
        return Triple(service, ball, await { PanelContentManager.dialog }.window!!.decorView)
    }

    /** NONE stops the service and removes the ball. */
    private fun endShare(service: ServiceController<FloatManagerService>, ball: View) {
        FloatWindowManager.shareStateManager.shareState = ShareState.NONE
        assertEquals("sharescreen.intent.action.FloatManagerService", await { shadowOf(app).nextStoppedService }.action)
        await { ball.takeIf { !it.isAttachedToWindow } }
        assertNull(FloatWindowManager.smallView)
        service.destroy()
    }

    @Test
    fun shareBallPanelTraceAndSecurityPage() {
        val (service, ball, panel) = shareWithPanel()
        // The panel's items do what their names say
        val (mic, trace, control) = panel.views().filterIsInstance<PanelSwitchView>()
        val switchRole = panel.views().filterIsInstance<PanelEntranceView>().first()
        val micBefore = PanelContentManager.micSwitchState.getState()
        mic.performClick()
        val micAfter = PanelContentManager.micSwitchState.getState()
        assertNotEquals(micBefore, micAfter)
        assertTrue("setMuted" to (micAfter == SwitchState.OPEN) in FakeEngine.calls)
        trace.performClick()
        val traceView = await { TraceWindowManager.instance.touchView?.takeIf { it.isAttachedToWindow } }
        control.performClick()
        confirm()
        assertEquals(SwitchState.OPEN, PanelContentManager.sharingSession.getState())
        val net = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        switchRole.performClick()
        confirm()
        assertTrue("setControlEnabled" to true in FakeEngine.calls)

        // The trace window draws the touches it is given
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 140f, MotionEvent.ACTION_MOVE to 180f).forEach { (action, at) ->
            InitDataTouchListener(MotionEvent.obtain(0, 0, action, at, at, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        var paths = 0
        traceView.draw(object : Canvas() {
            override fun drawPath(path: Path, paint: Paint) { paths++ }
        })
        assertEquals(2, paths)

        // A security page hides the ball and the trace window and stops the audio
        OplusActivityManager.setSecurityPage(true)
        await { ball.takeIf { it.visibility == View.INVISIBLE && TraceWindowManager.instance.touchView == null } }
        await { ("setAudioEnabled" to false).takeIf { it in FakeEngine.calls } }
        OplusActivityManager.setSecurityPage(false)
        endShare(service, ball)
    }

    @Test
    fun shareInAppCastsTheAppAndHandlesTheInputMethod() {
        // The screen-capture display of this share, named by its session
        app.getSystemService(DisplayManager::class.java).createVirtualDisplay(FakeEngine.controller.getSessionId(), 720, 1280, 320, null, 0)
        val (service, ball, panel) = shareWithPanel()

        panel.views().filterIsInstance<PanelEntranceView>()[1].performClick()
        val cast = await { app.getSystemService(DisplayManager::class.java).displays.find { it.name == "Mirage_appshare_display" } }
        await { ShareInAppUtil.sharing.takeIf { it } }
        assertEquals(SwitchState.OPEN, PanelContentManager.switchStateController.getSwitchState())
        assertTrue("setDisplayId" to cast.displayId in FakeEngine.calls)

        shadowOf(app).grantPermissions("com.oplus.permission.safe.SHARE")
        app.sendBroadcast(Intent("com.android.server.inputmethod.InputMethodManagerService.INPUT_METHOD_SHARE_STATE").putExtra("state", 2))
        assertEquals(app.getString(R.string.activating_input), await { ShadowToast.getTextOfLatestToast() })

        endShare(service, ball)
        await { ShareInAppUtil.sharing.takeIf { !it } }
    }
}
