package repository

import com.oplus.sharescreen.domain.entities.statement.StateStep

/**
 * The statement flow as the dialog view model answers it: agreement (full or base), refusal and
 * step changes. The statements' operations map onto these.
 */
interface StateOperator : contract.StateOperator {
    fun onAgree(selected: Boolean)
    fun onDisagree()
    fun onStepChanged(next: StateStep)
    fun isStartByLink(): Boolean

    override fun setStep(step: StateStep) {
        if (step == StateStep.QUIT) onDisagree()
        onStepChanged(step)
    }
    override fun updateAgreement() = onAgree(true)
    override fun markRead() = onAgree(false)
    override fun setAdditionAgreed(agreed: Boolean) = if (agreed) onAgree(true) else onDisagree()
    override fun isAdditionRequired() = isStartByLink()
}
