package com.coloros.sharescreen.floatwindow

import android.app.OplusActivityManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.coloros.sharescreen.TwoPhones
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.floatwindow.floatwindow.InitDataTouchListener
import com.coloros.sharescreen.floatwindow.panel.PanelContentManager
import com.coloros.sharescreen.floatwindow.panel.PanelEntranceView
import com.coloros.sharescreen.floatwindow.panel.PanelSwitchView
import com.coloros.sharescreen.floatwindow.panel.SwitchState
import com.coloros.sharescreen.floatwindow.tracewindow.TraceWindowManager
import com.coloros.sharescreen.sharing.widget.AutoSizeTextureView
import com.coloros.sharescreen.statemanager.StateManager
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemProperties

/**
 * The float window of a share this phone (A of [TwoPhones]) makes for B to watch, through the
 * real media engines: the ball, the panel's items, the trace window, security pages. Its helpers
 * also serve [ShareInAppTest], which runs in a JVM of its own: the float window and the state
 * manager are process singletons holding the first Application's engine.
 */
// Its own sandbox (instrumentation differs), so the app's singletons start with this test's engine.
@Config(instrumentedPackages = ["com.coloros.sharescreen.floatwindow"])
@RunWith(RobolectricTestRunner::class)
class FloatWindowTest {

    internal val app get() = RuntimeEnvironment.getApplication()
    internal val phones = TwoPhones()
    internal val b = phones.b

    @After
    fun tearDown() = phones.stop()

    /** A device whose framework shares single apps (share-app service, OS version). */
    @Before
    fun device() {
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

    internal fun <T> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 5000
        var value = get()
        while (value == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value = get()
        }
        return value ?: throw AssertionError("timed out")
    }

    internal fun nextStart(): Intent = await { shadowOf(app).nextStartedService }

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    internal fun View.views(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views() } else listOf()

    private fun confirm() {
        FloatWindowManager.getPanelAlertDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A invites B to watch its screen: the share waits (1001: the service shows the ball); A's capture
     * is granted, B accepts and watches, the share connects (1002: the ball wakes); the ball opens
     * the panel.
     */
    internal fun shareWithPanel(): Triple<ServiceController<FloatManagerService>, View, View> {
        val state = FloatWindowManager.shareStateManager
        phones.a.invite(ShareType.APPLY_SCREEN_SEND, ROOM)
        val waiting = nextStart()
        assertEquals(1001, waiting.extras!!.getInt("extra_msg_id"))
        val service = Robolectric.buildService(FloatManagerService::class.java, waiting).create().startCommand(0, 1)
        val ball = await { FloatWindowManager.smallView?.takeIf { it.isAttachedToWindow } }

        // The session service has the state manager listen to A's engine.
        StateManager.getInstance().initOrtcState()
        phones.await("A in the room") { "entered" in phones.a.events }
        phones.a.shareScreen(Intent())
        b.listen()
        b.receive(ShareType.APPLY_SCREEN_RECEIVE, ROOM)
        phones.await("B's engine ready") { "ready" in b.events }
        b.accept(ROOM)
        b.watch(AutoSizeTextureView(app))
        phones.await("connected") { state.shareState == ShareState.CONNECTED && "connected" in b.events }
        val connected = nextStart()
        assertEquals(1002, connected.extras!!.getInt("extra_msg_id"))
        service.withIntent(connected).startCommand(0, 2)
        await { ball.takeIf { it.visibility == View.VISIBLE } }

        touch(ball, MotionEvent.ACTION_DOWN, 5f, 5f)
        touch(ball, MotionEvent.ACTION_UP, 5f, 5f)
        return Triple(service, ball, await { PanelContentManager.dialog }.window!!.decorView)
    }

    /**
     * A ends the share; the session service's release (NONE, the engine leaves) stops the service and
     * removes the ball, and B's session ends.
     */
    internal fun endShare(service: ServiceController<FloatManagerService>, ball: View) {
        phones.a.endShare()
        StateManager.getInstance().resetOrtcState()
        phones.a.controller.disconnect()
        phones.await("B's session ended") { "disconnected" in b.events }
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
        assertNotEquals(micBefore, PanelContentManager.micSwitchState.getState())
        trace.performClick()
        val traceView = await { TraceWindowManager.instance.touchView?.takeIf { it.isAttachedToWindow } }
        control.performClick()
        confirm()
        assertEquals(SwitchState.OPEN, PanelContentManager.sharingSession.getState())
        phones.await("B told it may control") { TransferData.AllowControlData(true) in b.received() }
        val net = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        switchRole.performClick()
        confirm()
        phones.await("B asked to switch roles") { "switchRole:true" in b.events }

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

        // A security page hides the ball and the trace window, and B is told
        OplusActivityManager.setSecurityPage(true)
        await { ball.takeIf { it.visibility == View.INVISIBLE && TraceWindowManager.instance.touchView == null } }
        await { true.takeIf { TransferData.SecurityPageData(true) in b.received() } }
        OplusActivityManager.setSecurityPage(false)
        endShare(service, ball)
    }

    internal companion object {
        const val ROOM = "room-float"
    }
}
