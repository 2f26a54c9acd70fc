package connect

/**
 * Told how starting the media engine went.
 */
interface SwitchCallback {

    /** The engine is ready and the room can be entered. */
    fun onReady()

    /** An engine already exists for this session. */
    fun onAlreadyCreated()

    /** The token the engine needs could not be fetched. */
    fun onRequestTokenError()
}
