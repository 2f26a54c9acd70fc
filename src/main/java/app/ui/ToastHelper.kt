/*
 * Shows one short toast at a time by cancelling the previous toast before creating the next.
 */
package app.ui

import android.content.Context
import android.widget.Toast
import kotlin.jvm.JvmStatic

object ToastHelper {
    private var toast: Toast? = null

    @JvmStatic
    fun show(
        context: Context,
        s: String?
    ) {
        toast?.cancel()
        toast = Toast.makeText(context.applicationContext, s, Toast.LENGTH_SHORT)
        toast?.show()
    }
}
