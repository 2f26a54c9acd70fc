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

/**
 * The object a class's static factory method (such as getInstance) returns, or null.
 */
fun newInstance(className: String, factoryMethod: String): Any? = try {
    Class.forName(className).getMethod(factoryMethod).invoke(null)
} catch (e: Exception) {
    LogUtil.warn("ReflectUtils", "newInstance() $className.$factoryMethod e=$e")
    null
}

/**
 * The result of calling a public method on the object, or null when the call fails.
 */
fun invokeMethod(target: Any, methodName: String, paramTypes: Array<Class<*>>, vararg args: Any?): Any? = try {
    target.javaClass.getMethod(methodName, *paramTypes).invoke(target, *args)
} catch (e: Exception) {
    LogUtil.warn("ReflectUtils", "invokeMethod() $methodName e=$e")
    null
}

fun hasMethod(className: String, methodName: String, paramTypes: Array<Class<*>>): Boolean = try {
    Class.forName(className).getMethod(methodName, *paramTypes)
    true
} catch (e: Exception) {
    false
}
