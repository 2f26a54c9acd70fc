/*
 * Drives the basic-use statement screen: it supplies its string resources; on confirm it marks the
 * statement read and picks the next step from the StateOperator, while cancelling leads to
 * FULL_USE.
 */
package statement

import com.coloros.sharescreen.common.R
import com.oplus.sharescreen.domain.entities.statement.StateStep
import contract.StateOperator
import contract.StatementState

/**
 * statement from start to use
 */
internal class StartUseStatement(val iStateOperate: StateOperator) : StatementState {
    override fun getTitleRes(): Int = R.string.ss_statement_use_base_title

    override fun getContentRes(): Int = R.string.ss_statement_use_base_content2

    override fun getConfirmText(): Int = R.string.ss_statement_start_use

    override fun getCancelTextRes(): Int = R.string.ss_statement_return

    override fun onConfirm() {
        iStateOperate.markRead()
        // When no addition consent is required the flow ends at AGREE; otherwise ADDITION_USE is
        // set so the extra statement comes first.
        if (!iStateOperate.isAdditionRequired()) {
            iStateOperate.setStep(StateStep.AGREE)
        } else {
            iStateOperate.setStep(StateStep.ADDITION_USE)
        }
    }

    override fun onExit() {
        iStateOperate.setStep(StateStep.FULL_USE)
    }
}
