/*
 * Checks that the waiting page's polling reports a refusal. The bed opens the waiting page, and
 * the test uploads a result for the current invitation through the request API. The view model's
 * response status must then turn to RECEIVER_REFUSED.
 */
package com.coloros.sharescreen.connecting.initiator

import app.network.RequestApi
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.connect.InvitationResponseStatus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The waiting page's polling shows the invitee's refusal (a class, and JVM, of its own: the app's singletons outlive a test). */
@RunWith(RobolectricTestRunner::class)
class InvitationRefusedTest {

    private val bed = InitiatorTestBed()

    @After
    fun tearDown() = bed.stop()

    @Test
    fun theInviteeRefusesAndThePollingShowsIt() {
        val waiting = bed.waitingPage()
        runBlocking {
            // The upload reuses the instruction id of the apply that the waiting page was opened
            // for, so the page's polling looks at this very record.
            bed.koin.get<RequestApi>().uploadResult(mapOf("instructionId" to RequestRecordInfo.assistanceApply.instructionId,
                "status" to "5", "packageName" to bed.app.packageName))
        }
        // The wait lasts until the view model shows the refusal. The assertion after it fails if
        // the wait ended without that status.
        bed.phones.await("the refusal shown") { waiting.viewModel.responseStatus.value == InvitationResponseStatus.RECEIVER_REFUSED }
        assertEquals(InvitationResponseStatus.RECEIVER_REFUSED, waiting.viewModel.responseStatus.value)
    }
}
