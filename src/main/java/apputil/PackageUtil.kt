/*
 * Asks PackageManager for the package's ApplicationInfo. A package that is not found throws
 * NameNotFoundException, which becomes false.
 */
package apputil

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object PackageUtil {

    /** True when the package is installed and not disabled. */
    fun isAppEnabled(context: Context, packageName: String): Boolean {
        return try {
            val info: ApplicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
            info.enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
