package app.connect

/**
 * Result of ShareController.requestRole: the engine is ready to enter the room, the token request
 * failed, or the engine was already created.
 */
interface SwitchCallback {

    fun onReady()

    fun onTokenError()

    fun onAlreadyCreated()
}
