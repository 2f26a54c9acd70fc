package com.coloros.sharescreen.common.utils

/**
 * Reflection checks for framework classes that only some systems have.
 */
object ReflectUtils {

    private const val TAG = "ReflectUtils"

    fun isClassSupported(className: String): Boolean = try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        LogUtil.debug(TAG, "isClassSupported() $className not found")
        false
    }

    /**
     * The value of a static field, or null when the class or field is missing.
     */
    fun getStaticFieldByClassName(className: String, fieldName: String): Any? = try {
        Class.forName(className).getDeclaredField(fieldName).apply { isAccessible = true }.get(null)
    } catch (e: Exception) {
        LogUtil.warn(TAG, "getStaticFieldByClassName() $className.$fieldName e=$e")
        null
    }
}
