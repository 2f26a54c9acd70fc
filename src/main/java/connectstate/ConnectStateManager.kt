/*
 * Holds one global state. isConnected is true for any value that is not Disconnected, while
 * isPending and isReconnecting always return false.
 */
package connectstate

class ConnectStateManager {
    companion object {
        var state: ConnectState = ConnectState.Disconnected

        fun isConnected() = state !is ConnectState.Disconnected

        fun isPending() = false

        fun isReconnecting() = false
    }
}
