package statement

import app.account.TokenSource
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.SharePreference
import contract.IStatementRepository
import app.network.RequestApi

class StatementRepository(
    private val accountManager: TokenSource,
    private val requestRepository: RequestApi
) : IStatementRepository {

    /**
     * Repeated calls skip the session clear and request cancel once this is set.
     */
    @Volatile
    private var initialized: Boolean = false
    /**
     * These flags are persisted, so a fresh install starts needing the privacy policy with neither
     * agreement given.
     */
    private var needShowPrivacyPolicy by SharePreference("need_show_privacy_policy", true)
    private var fullUseAgreement by SharePreference("full_use_agreement", false)
    private var baseUseAgreement by SharePreference("base_use_agreement", false)

    /**
     * Runs the one-time initialization of the account and request components
     */
    override fun init() {
        if (!initialized) {
            initialized = true
            accountManager.clearSession()
            requestRepository.cancel()
            LogUtils.debug(TAG, "init()")
        }
    }

    /**
     * Update basic function agreement and init if agree
     */
    override fun updateBaseUseAgreement(isAgreed: Boolean, uiVisible: Boolean) {
        baseUseAgreement = isAgreed
        // Init runs only when agreement is given while the UI is not visible; withdrawing consent
        // never triggers it.
        if (isAgreed && !uiVisible) {
            init()
        }
    }

    /**
     * Update full function agreement and init if agree
     */
    override fun updateFullUseAgreement(isAgreed: Boolean, uiVisible: Boolean) {
        fullUseAgreement = isAgreed
        if (isAgreed && !uiVisible) {
            init()
        }
    }

    /**
     * if the privacy policy still needs to be shown
     */
    override fun isNeedShowPrivacy(): Boolean {
        LogUtils.debug(TAG, "needShowPrivacy=$needShowPrivacyPolicy")
        return needShowPrivacyPolicy
    }

    /**
     * if user has agreed basic function statement before
     */
    override fun isBaseUseAgreement(): Boolean {
        return baseUseAgreement
    }

    /**
     * if user has agreed full function statement before
     */
    override fun isFullUseAgreement(): Boolean {
        return fullUseAgreement
    }

    /**
     * set whether the privacy policy needs to be shown
     */
    override fun setNeedShowPrivacy(value: Boolean) {
        needShowPrivacyPolicy = value
    }

    /**
     * Decides whether the addition statement is needed
     */
    override fun needShowAddition(isAdditionShow: Boolean): Boolean {
        // Reads as full || (!isAdditionShow && base). Full agreement alone gives true, while base
        // agreement gives true only if the addition has not been shown yet.
        return fullUseAgreement || !isAdditionShow && baseUseAgreement
    }

    /**
     * if user has agreed either statement
     */
    fun isAgreed(): Boolean {
        return baseUseAgreement || fullUseAgreement
    }

    override fun getStatementType(): Int {
        // This is fixed at 1 regardless of the stored agreements.
        return 1
    }

    /**
     * Version of the statements this build shows; a backup from an older version is not restored
     */
    val statementVersion: Int = STATEMENT_VERSION

    companion object {
        private const val TAG = "StatementRepository"
        private const val STATEMENT_VERSION = 1
    }
}
