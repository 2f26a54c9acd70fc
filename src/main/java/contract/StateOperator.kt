package contract

import com.oplus.sharescreen.domain.entities.statement.StateStep

/**
 * What a statement dialog may do to the statement flow when the user answers it.
 */
interface StateOperator {

    /** Moves the flow to the next step. */
    fun setStep(step: StateStep)

    /** Records agreement to the statement shown. */
    fun updateAgreement()

    /** Records that the base statement was read and accepted. */
    fun markRead()

    fun setAdditionAgreed(agreed: Boolean)

    /** Whether the additional statement must follow the base one. */
    fun isAdditionRequired(): Boolean
}
