package cloudconfig.core

interface ExceptionHandler2 {

    /**
     * Receives a message and the throwable for a failure.
     */
    fun onUnexpectedException(msg: String, t: Throwable)

}
