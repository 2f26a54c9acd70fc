package com.coloros.sharescreen.view

import android.app.Activity
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import statement.StatementRepository

/** J19: the statement page records the answer and returns it to its caller. */
@RunWith(RobolectricTestRunner::class)
class StatementDialogActivityTest {

    private fun answer(button: Int): Activity {
        val activity = Robolectric.buildActivity(StatementDialogActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        return activity
    }

    @Test
    fun agreeIsRecordedAndReturnedOk() {
        val activity = answer(com.support.statement.R.id.coui_statement_confirm)
        assertTrue(GlobalContext.get().get<StatementRepository>().isAgreed())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun disagreeIsRecordedAndReturnedCanceled() {
        val activity = answer(com.support.statement.R.id.coui_statement_exit)
        assertFalse(GlobalContext.get().get<StatementRepository>().isAgreed())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
