package com.coloros.sharescreen.connecting.initiator

import android.content.Intent
import com.coloros.sharescreen.view.ShareScreenMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A class, and JVM, of its own: the app's singletons outlive a test. */
@RunWith(RobolectricTestRunner::class)
class InvitationUnansweredTest {

    private val bed = InitiatorTestBed()

    @After
    fun tearDown() = bed.stop()

    /**
     * Home page's invitation to a number that doesn't answer: the session service the
     * waiting page started runs out its minute, and the page goes back to the home page with
     * extra_receiver_not_response, which re-opens the start page.
     */
    @Test
    fun unansweredInvitationFromTheHomePageGoesBackToTheHomePage() {
        val waiting = bed.waitingPage()
        var home: Intent? = null
        repeat(9) {
            bed.idleUntil {
                home = home ?: generateSequence { shadowOf(waiting).nextStartedActivity }
                    .firstOrNull { it.action == "coloros.intent.action.SHARE_SCREEN" }
                home != null
            }
        }
        assertTrue(home!!.getBooleanExtra("extra_receiver_not_response", false))
        val main = Robolectric.buildActivity(ShareScreenMainActivity::class.java, home).setup().get()
        val again = shadowOf(main).nextStartedActivity
        assertEquals("sharescreen.intent.action.START_SHARE", again.action)
        assertTrue(again.getBooleanExtra("extra_receiver_not_response", false))
    }
}
