package contract

/**
 * The statement agreements the user has given, and the one-time start that follows agreement.
 */
interface IStatementRepository {

    fun init()

    fun updateBaseUseAgreement(isAgreed: Boolean, uiVisible: Boolean)

    fun updateFullUseAgreement(isAgreed: Boolean, uiVisible: Boolean)

    fun isNeedShowPrivacy(): Boolean

    fun isBaseUseAgreement(): Boolean

    fun isFullUseAgreement(): Boolean

    fun setNeedShowPrivacy(value: Boolean)

    fun needShowAddition(isAdditionShow: Boolean): Boolean

    fun getStatementType(): Int
}
