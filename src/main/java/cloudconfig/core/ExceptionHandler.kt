/*
 * Declares a handler that receives a message and a throwable for unexpected exceptions.
 */
package cloudconfig.core

interface ExceptionHandler {

    fun onUnexpectedException(msg: String, t: Throwable)

}
