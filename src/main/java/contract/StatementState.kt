package contract

/**
 * One statement dialog: its texts and what its buttons do.
 */
interface StatementState {

    fun getTitleRes(): Int

    fun getContentRes(): Int

    fun getConfirmText(): Int

    fun getCancelTextRes(): Int

    /** Called when the dialog shows; most statements do nothing then. */
    fun onShow() {}

    fun onConfirm()

    fun onExit()
}
