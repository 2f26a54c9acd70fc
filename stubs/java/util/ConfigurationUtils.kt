// Stand-in for the UI toolkit's configuration helper: the alternate (side-by-side) layout is the
// landscape one.
package util

import android.content.res.Configuration

object ConfigurationUtils {
    @JvmStatic
    fun isAlternateLayout(configuration: Configuration): Boolean =
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
