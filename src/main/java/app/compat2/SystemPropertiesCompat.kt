package app.compat2

import android.annotation.SuppressLint
import com.coloros.sharescreen.common.utils.LogUtil
import com.oplus.compat.os.SystemPropertiesNative
import com.oplus.wrapper.os.SystemProperties

/**
 * A tool for obtaining values attached to system properties,
 * which can deal with the compatibility of different Android versions.
 */
@SuppressLint("PrivateApi")
object SystemPropertiesCompat {

    // The form SystemInfoUtil reaches this object by.
    fun getInstance() = this

    /**
     * The get(String, String) method is used to get system properties.
     * If not attached to system properties, the default value is returned.
     *
     * @param property the key to lookup
     * @param def the default value if the key does not exist
     * @return if the key exists, return the corresponding value. If the key does not exist, return the default value.
     */
    fun getString(property: String, def: String = ""): String {
        // SDK 34 and later read through the wrapper SystemProperties, and earlier SDKs read
        // through SystemPropertiesNative. Because isLegacyPathSupported always returns true, the
        // def-only branch is never taken. Any exception returns def.
        return try {
            if(isAndroid14OrLater()){
                SystemProperties.get(property, def)
            }else if (isLegacyPathSupported()){
                SystemPropertiesNative.get(property, def)
            }else{
                def
            }
         } catch (exception: Exception) {
             LogUtil.logError("SystemPropertiesCompat", "getCompat() Exception $exception")
             def
        }
    }

    /**
     * The getBoolean(String, boolean) method is used to get system properties with a boolean value.
     * If not attached to system properties, the default value is returned.
     *
     * @param property the key to lookup
     * @param defValue the default value if the key does not exist
     * @return if the key exists, return the corresponding value. If the key does not exist, return the default value.
     */
    fun getBoolean(property: String, defValue: Boolean = false): Boolean {
        // Follows the same path choice as getString. Any exception returns defValue rather than
        // propagating.
        return try {
            if (isAndroid14OrLater()) {
                SystemProperties.getBoolean(property, defValue)
            }else if (isLegacyPathSupported()) {
                SystemPropertiesNative.getBoolean(property, defValue)
            }
            else{
                defValue
            }
        } catch (exception: Exception) {
            LogUtil.logError("SystemPropertiesCompat", "getBooleanCompat() Exception $exception")
            defValue
        }
    }
}
