/*
 * Receives the key code of each key released while KeyEventDispatcher's overlay window is
 * registered.
 */
package input

interface KeyEventListener {
    fun onKey(keyCode: Int)
}
