/*
 * Declares share launch data: package name, optional intent and extras, a bundle, a title and a
 * launched flag.
 */
package share

import android.content.Intent
import android.os.Bundle

interface ShareLaunchData {

    val isLaunched: Boolean

    var packageName: String

    var intent: Intent?

    var extras: Bundle?

    var bundle: Bundle


    fun setFlag(isPop: Boolean)

    var title: String
}
