/*
 * Declares a callback that gets onResult with the value on success and onFailure with the
 * throwable.
 */
package cloudconfig.core

interface ResultCallback<Out> {
    fun onResult(result: Out)

    fun onFailure(throwable: Throwable)
}
