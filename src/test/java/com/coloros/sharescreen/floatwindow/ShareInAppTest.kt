/*
 * Shares a single app from the float panel during the share FloatWindowTest sets up, using an
 * instance of that class as a bed for device setup, the share and its teardown. The test records
 * the resolution B's renderer reports for A's screen, then taps the panel's second entrance and
 * waits for the cast display and the sharing flag. It checks that B's renderer switches to the
 * cast display's size, and that an input-method share broadcast raises the activating toast before
 * the share ends.
 */
package com.coloros.sharescreen.floatwindow

import android.content.Intent
import android.graphics.Point
import android.hardware.display.DisplayManager
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.floatwindow.panel.PanelContentManager
import com.coloros.sharescreen.floatwindow.panel.PanelEntranceView
import com.coloros.sharescreen.floatwindow.panel.SwitchState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Sharing one app from the float panel of a share A makes for B (the share of [FloatWindowTest]). */
@Config(instrumentedPackages = ["com.coloros.sharescreen.floatwindow"])
@RunWith(RobolectricTestRunner::class)
class ShareInAppTest {

    private val bed = FloatWindowTest()
    private val app get() = bed.app
    private val phones get() = bed.phones
    private val b get() = bed.b

    @Before
    fun device() = bed.device()

    @After
    fun tearDown() = bed.tearDown()

    // A phone's screen (1080x2400): the share captures it scaled down, the app's cast display has its full size.
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    @Test
    fun shareInAppCastsTheAppAndHandlesTheInputMethod() {
        val (service, ball, panel) = bed.shareWithPanel()
        phones.await("A's screen on B's renderer") { b.events.any { it.startsWith("resolution:") } }
        // The last resolution B reported before the app share, kept to compare with the cast
        // display's size.
        val screen = b.events.last { it.startsWith("resolution:") }

        // The second PanelEntranceView in view-tree order is the app-share entrance tapped here.
        with(bed) { panel.views() }.filterIsInstance<PanelEntranceView>()[1].performClick()
        val cast = bed.await { app.getSystemService(DisplayManager::class.java).displays.find { it.name == "Mirage_appshare_display" } }
        bed.await { ShareInAppUtil.sharing.takeIf { it } }
        assertEquals(SwitchState.OPEN, PanelContentManager.switchStateController.getSwitchState())
        // A's capture moves to the cast display: B's renderer gets frames of its size.
        val size = Point().also { cast.getRealSize(it) }.let { "resolution:${it.x}x${it.y}" }
        // The screen qualifiers make the scaled capture size differ from the cast display's full
        // size, so the switch can be seen.
        assertNotEquals(screen, size)
        phones.await("B sees the cast display") { b.events.last { it.startsWith("resolution:") } == size }

        // The permission is granted to the app before the input-method share broadcast is sent
        // with state 2.
        shadowOf(app).grantPermissions("com.oplus.permission.safe.SHARE")
        app.sendBroadcast(Intent("com.android.server.inputmethod.InputMethodManagerService.INPUT_METHOD_SHARE_STATE").putExtra("state", 2))
        assertEquals(app.getString(R.string.activating_input), bed.await { ShadowToast.getTextOfLatestToast() })

        bed.endShare(service, ball)
        // Ending the share must also clear ShareInAppUtil.sharing.
        bed.await { ShareInAppUtil.sharing.takeIf { !it } }
    }
}
