@file:JvmName("UtilsKt")

package com.heytap.baselib.cloudctrl.util

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.security.MessageDigest

/** The lowercase hex MD5 of the UTF-8 text. */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** The class a type stands for: Foo for Foo, List for List<Foo>, the bound of a wildcard. */
fun Type.getRawType(): Class<*> = when (this) {
    is Class<*> -> this
    is ParameterizedType -> rawType as Class<*>
    is GenericArrayType -> java.lang.reflect.Array.newInstance(genericComponentType.getRawType(), 0).javaClass
    is TypeVariable<*> -> Any::class.java
    is WildcardType -> upperBounds[0].getRawType()
    else -> throw IllegalArgumentException("Unexpected type $this of ${javaClass.name}")
}

/** The [index]th type argument of [type]; for "? extends Foo" this is Foo. */
fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
    val types = type.actualTypeArguments
    require(index in types.indices) { "Index $index not in range [0,${types.size}) for $type" }
    val paramType = types[index]
    return if (paramType is WildcardType) paramType.upperBounds[0] else paramType
}

/** An error naming the service method it is about. */
fun methodError(method: Method, cause: Throwable?, message: String, vararg args: Any?): IllegalArgumentException =
    IllegalArgumentException(
        String.format(message, *args) + "\n    for method " + method.declaringClass.simpleName + "." + method.name,
        cause
    )

/** Config services must be interfaces of their own, not extending others. */
fun <T> Class<T>.validateServiceInterface() {
    require(isInterface) { "API declarations must be interfaces." }
    require(interfaces.isEmpty()) { "API interfaces must not extend other interfaces." }
}
