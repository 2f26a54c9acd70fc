package connect

/**
 * Answers of the media connection to a role request (ShareController.createEngine).
 */
interface SwitchCallback {
    /** The connection holds the requested role and the room can be entered. */
    fun onReady()

    /** The token for the room could not be fetched. */
    fun onTokenError()

    /** A connection had already been created for this session. */
    fun onAlreadyCreated()
}
