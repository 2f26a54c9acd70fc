package navbar

/**
 * Receives taps on the preview's virtual back, home and recent keys.
 */
interface NavBarKeyClickListener {
    fun onBackClick()

    fun onHomeClick()

    fun onRecentClick()
}
