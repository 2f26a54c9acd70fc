/*
 * Handles the screen asking whether to keep basic use: besides setting the next step through the
 * StateOperator, it announces the user's choice with a local broadcast, type 1 on confirm and type
 * 2 on exit.
 */
package statement

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.base.BaseApplication
import com.oplus.sharescreen.domain.entities.statement.StateStep
import contract.StateOperator
import contract.StatementState

/**
 * still base statement from base to not use
 */
internal class StillUseStatement(val iStateOperate: StateOperator) : StatementState {
    override fun getTitleRes(): Int = R.string.ss_statement_still_use_base_title

    override fun getContentRes(): Int = R.string.ss_statement_still_use_base_content2

    override fun getConfirmText(): Int = R.string.ss_statement_start_use

    override fun getCancelTextRes(): Int = R.string.ss_statement_exit

    override fun onExit() {
        iStateOperate.setStep(StateStep.QUIT)
        sendStatementBroadcast(2)
    }

    override fun onConfirm() {
        iStateOperate.markRead()
        // Confirm broadcasts type 1 before choosing the step, then follows the same addition check
        // as StartUseStatement to pick AGREE or ADDITION_USE.
        sendStatementBroadcast(1)
        if (!iStateOperate.isAdditionRequired()) {
            iStateOperate.setStep(StateStep.AGREE)
        } else {
            iStateOperate.setStep(StateStep.ADDITION_USE)
        }
    }

    /**
     * Send broadcast when statement status change
     * @param type Statement status, 1: start to use, 2: not use
     */
    fun sendStatementBroadcast(type: Int) {
        // LocalBroadcastManager keeps this intent inside the app process; receivers registered for
        // this action read the status from the int extra named type.
        val intent: Intent = Intent("sharescreen.Broadcast.action.ACTION_STATEMENT")
        intent.putExtra("type", type)
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent)
    }
}
