package app.compat2

import androidx.window.core.ExperimentalWindowApi
import androidx.window.embedding.SplitController

/**
 * Whether the device can show activities side by side (activity embedding), so asking
 * SplitController whether an activity is embedded makes sense.
 */
@OptIn(ExperimentalWindowApi::class)
object SplitControllerCompat {
    fun isSplitSupported(): Boolean = SplitController.getInstance().isSplitSupported()
}
