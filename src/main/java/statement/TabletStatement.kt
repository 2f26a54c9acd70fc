/*
 * Provides the resources for the tablet variant of the full-use statement, whose cancel text also
 * announces exiting, and moves the StateOperator to AGREE on confirm or to QUIT on exit.
 */
package statement

import com.coloros.sharescreen.common.R
import com.oplus.sharescreen.domain.entities.statement.StateStep
import contract.StateOperator
import contract.StatementState

/**
 * With sufficient functionality statement
 */
internal class TabletStatement(val iStateOperate: StateOperator) : StatementState {
    override fun getTitleRes(): Int = R.string.app_statement_title_user_should_know

    override fun getContentRes(): Int = R.string.ss_statement_full_content_tablet3

    override fun getConfirmText(): Int = R.string.admit_and_use

    override fun getCancelTextRes(): Int = R.string.ss_statement_not_admit_and_exit

    override fun onConfirm() {
        // updateAgreement is called before AGREE is set, as in FullUseStatement, but this screen
        // sets no step when shown.
        iStateOperate.updateAgreement()
        iStateOperate.setStep(StateStep.AGREE)
    }

    override fun onExit() {
        iStateOperate.setStep(StateStep.QUIT)
    }
}
