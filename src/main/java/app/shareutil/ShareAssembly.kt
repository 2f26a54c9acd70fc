package app.shareutil

/**
 * Build switches of the SDK assembly.
 */
object ShareAssembly {
    /**
     * Developer builds turn on verbose and debug logging.
     */
    const val IS_DEV_DEBUG = false
}
