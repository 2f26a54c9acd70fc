package theme

import android.app.Activity
import android.content.Context
import com.google.android.material.color.DynamicColors

/**
 * Applies the colours the user chose for the system (dynamic colours, where the device offers
 * them) to a context's theme, so the views it inflates follow them.
 */
class ThemeHelper private constructor() {

    companion object {
        private val sharedHelper by lazy { ThemeHelper() }

        @JvmStatic
        fun getInstance(): ThemeHelper = sharedHelper
    }

    fun applyTheme(context: Context) {
        if (DynamicColors.isDynamicColorAvailable()) {
            context.theme.applyStyle(com.google.android.material.R.style.ThemeOverlay_Material3_DynamicColors_DayNight, true)
        }
    }

    fun apply(context: Context) = applyTheme(context)

    /**
     * Applies them to the activity, before its views are inflated.
     */
    fun register(activity: Activity) {
        DynamicColors.applyToActivityIfAvailable(activity)
    }
}
