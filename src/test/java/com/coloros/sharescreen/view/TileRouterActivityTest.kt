package com.coloros.sharescreen.view

import android.content.Intent
import com.oplus.sharescreen.data.request.RequestIntentFactory
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J8: the in-call router opens IN_CALLING for a new instruction and goes home on a repeat. */
@RunWith(RobolectricTestRunner::class)
class TileRouterActivityTest {

    private fun route(intent: Intent): Intent {
        val router = Robolectric.buildActivity(TileRouterActivity::class.java, intent).create().get()
        assertTrue(router.isFinishing)
        return shadowOf(router).nextStartedActivity
    }

    @Test
    fun newInstructionOpensInCallingRepeatGoesHome() {
        val app = RuntimeEnvironment.getApplication()
        val intent = RequestIntentFactory.buildRouterInCallIntent(app, PushApplyInfo(instructionId = "ins-1", mobile = "13800000001"))
        val first = route(intent)
        assertEquals("sharescreen.intent.action.IN_CALLING", first.action)
        assertEquals("13800000001", first.getStringExtra("inviter_number"))
        assertEquals(ShareScreenMainActivity::class.java.name, route(intent).component?.className)
    }
}
