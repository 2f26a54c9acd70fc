/*
 * Checks where TileRouterActivity sends the user. The route helper creates the router, expects it
 * to be finishing at once, and returns the activity it started. The first test routes the same
 * in-call intent twice, so the second run is the repeat case. The second test first puts a
 * full-screen receive service into its started state with a pending invitation, and only then
 * routes the tile's preferences intent.
 */
package com.coloros.sharescreen.view

import android.content.Intent
import android.provider.Settings
import android.service.quicksettings.TileService
import com.coloros.sharescreen.sharing.service.FullScreenReceiveService
import com.oplus.sharescreen.data.request.RequestIntentFactory
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import share.ShareStateHolder
import stubs.assistance.AssistanceServer

/**
 * The in-call router opens IN_CALLING for a new instruction and goes home on a repeat; the tile's
 * long-press reopens an invitation waiting in the full-screen receive service.
 */
@RunWith(RobolectricTestRunner::class)
class TileRouterActivityTest {

    private fun route(intent: Intent): Intent {
        // Only create() runs, so the router must decide and call finish inside onCreate. Later
        // lifecycle steps are never reached.
        val router = Robolectric.buildActivity(TileRouterActivity::class.java, intent).create().get()
        assertTrue(router.isFinishing)
        return shadowOf(router).nextStartedActivity
    }

    @Test
    fun newInstructionOpensInCallingRepeatGoesHome() {
        val app = RuntimeEnvironment.getApplication()
        // The same intent object is routed twice below, so both runs carry the identical
        // instruction id ins-1.
        val intent = RequestIntentFactory.buildRouterInCallIntent(app, PushApplyInfo(instructionId = "ins-1", mobile = "13800000001"))
        val first = route(intent)
        assertEquals("sharescreen.intent.action.IN_CALLING", first.action)
        assertEquals("13800000001", first.getStringExtra("inviter_number"))
        // The second routing of ins-1 must land on the main activity, checked by class name rather
        // than by an action.
        assertEquals(ShareScreenMainActivity::class.java.name, route(intent).component?.className)
    }

    @Test
    fun longPressWithAWaitingFullScreenInvitationReopensIt() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        val server = AssistanceServer.start(app)
        // A push came in over a full-screen app: the parser sets the share type and starts the service.
        GlobalContext.get().get<ShareStateHolder>().shareType = ShareType.APPLY_SCREEN_RECEIVE
        val push = PushApplyInfo(instructionId = "ins-2", roomId = "room-2", mobile = "13800000003")
        // create() then startCommand(0, 1) runs onStartCommand with the push as its content_info
        // extra, so the service holds the invitation before the tile intent is routed.
        val service = Robolectric.buildService(FullScreenReceiveService::class.java,
            Intent("sharescreen.intent.action.FULL_SCREEN_RECEIVE_SERVICE").setPackage(app.packageName)
                .putExtra("content_info", push)).create().startCommand(0, 1)

        val reopened = route(Intent(TileService.ACTION_QS_TILE_PREFERENCES).setPackage(app.packageName))
        assertEquals("sharescreen.intent.action.IN_CALLING", reopened.action)
        assertEquals("13800000003", reopened.getStringExtra("inviter_number"))
        // Destroying the service and stopping the server keep their state out of later tests.
        service.destroy()
        server.stop()
    }
}
