/*
 * Models connection state as a sealed class whose only case is Disconnected.
 */
package connectstate

sealed class ConnectState {
    object Disconnected : ConnectState()
}
