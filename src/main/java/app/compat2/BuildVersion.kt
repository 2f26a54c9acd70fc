/*
 * Device capability checks that choose between platform, vendor and fallback code paths. Each
 * check is a top-level function, and the BuildVersion object mirrors each one. The four Supported
 * checks return true on every device, so only the SDK checks vary.
 */
package app.compat2

import android.os.Build
import com.oplus.os.OplusBuild

fun isAndroid14OrLaterOplus(): Boolean {
    // The vendor SDK version is read only on API 33 or later; below that the result is false
    // without touching OplusBuild.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        OplusBuild.VERSION.SDK_VERSION >= 34
    } else {
        false
    }
}

fun isAndroid13OrLater(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}

fun isAndroid14OrLater(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
}


fun isLegacyPathSupported(): Boolean {
    return true
}


fun isCompatSupported(): Boolean {
    return true
}

fun isFallbackSupported(): Boolean {
    return true
}

fun isDefaultSupported(): Boolean {
    return true
}

/**
 * The checks above as the object the callers call. The system API path serves Android 14 and
 * later, as BaseApplication initializes it.
 */
object BuildVersion {
    fun isAndroid14OrLaterOplus() = app.compat2.isAndroid14OrLaterOplus()
    fun isAndroid13OrLater() = app.compat2.isAndroid13OrLater()
    fun isAndroid14OrLater() = app.compat2.isAndroid14OrLater()
    fun isLegacyPathSupported() = app.compat2.isLegacyPathSupported()
    fun isCompatSupported() = app.compat2.isCompatSupported()
    fun isFallbackSupported() = app.compat2.isFallbackSupported()
    fun isDefaultSupported() = app.compat2.isDefaultSupported()
    fun isSysApiSupported() = isAndroid14OrLater()
}
