/*
 * Supplies the title, body, confirm and cancel string resources for the addition consent screen,
 * and moves the shared StateOperator to its next step when the user confirms or leaves.
 */
package statement

import com.coloros.sharescreen.common.R
import com.oplus.sharescreen.domain.entities.statement.StateStep
import contract.StateOperator
import contract.StatementState

/**
 * Statement for the additional use agreement
 */
internal class AdditionStatement(val iStateOperate: StateOperator) : StatementState {
    override fun getTitleRes(): Int = R.string.ss_statement_addition_title

    override fun getContentRes(): Int = R.string.ss_statement_addition_content

    override fun getConfirmText(): Int = R.string.admit_and_use

    override fun getCancelTextRes(): Int = R.string.ss_statement_not_admit

    override fun onConfirm() {
        // Confirming records the addition consent before ending the flow at AGREE; this class has
        // no onShow override, so showing the screen changes no step.
        iStateOperate.setAdditionAgreed(true)
        iStateOperate.setStep(StateStep.AGREE)
    }

    override fun onExit() {
        // Declining goes straight to QUIT without changing the stored addition consent.
        iStateOperate.setStep(StateStep.QUIT)
    }
}
