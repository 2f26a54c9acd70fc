package util

import android.os.Bundle
import app.shareutil.PackageUtils

object BundleUtils {
    /**
     * The parcelable under key, or a new empty one when the bundle lacks it.
     */
    @JvmStatic
    fun <T> getParcelable(bundle: Bundle, key: String, clazz: Class<T>): T =
        PackageUtils.getParcelableOrNew(bundle, key, clazz)
}
