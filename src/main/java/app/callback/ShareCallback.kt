package app.callback

/**
 * Told when a share starts, stops, or this side's character in it changes (1 projector, 2
 * receiver of the media).
 */
interface ShareCallback {

    fun onStarted()

    fun onStopped()

    fun onStateChanged(character: Int)
}
