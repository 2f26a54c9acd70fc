/*
 * Describes the full-function consent screen by its string resources and by step changes on show,
 * confirm and exit through the shared StateOperator, so merely displaying it already sets
 * BASE_USE.
 */
package statement

import com.coloros.sharescreen.common.R
import com.oplus.sharescreen.domain.entities.statement.StateStep
import contract.StateOperator
import contract.StatementState

/**
 * With sufficient functionality statement
 */
internal class FullUseStatement(val iStateOperate: StateOperator) : StatementState {
    override fun getTitleRes(): Int = R.string.app_statement_title_user_should_know

    override fun getContentRes(): Int = R.string.ss_statement_full_content3

    override fun getConfirmText(): Int = R.string.admit_and_use

    override fun getCancelTextRes(): Int = R.string.ss_statement_not_admit

    override fun onShow() {
        iStateOperate.setStep(StateStep.BASE_USE)
    }

    override fun onConfirm() {
        iStateOperate.updateAgreement()
        iStateOperate.setStep(StateStep.AGREE)
    }

    override fun onExit() {
        // Declining does not quit here but moves to STILL_BASE_USE, unlike TabletStatement, whose
        // exit goes to QUIT.
        iStateOperate.setStep(StateStep.STILL_BASE_USE)
    }
}
