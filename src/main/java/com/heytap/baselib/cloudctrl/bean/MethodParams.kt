package com.heytap.baselib.cloudctrl.bean

import java.lang.reflect.Method

/** What one service method argument sets on the query. */
fun interface ParameterHandler {
    fun apply(params: EntityQueryParams, arg: Any?)
}

/** A parsed service method: its module and one handler per argument. */
class MethodParams(
    val moduleId: Long,
    val method: Method,
    val parameterHandlers: Array<ParameterHandler?>?
)

/** One call of a service method, the key of its change observable. */
data class MethodData(val moduleId: Long, val method: Method, val args: Array<Any>) {
    override fun equals(other: Any?): Boolean =
        other is MethodData && moduleId == other.moduleId && method == other.method && args.contentEquals(other.args)

    override fun hashCode(): Int = (moduleId.hashCode() * 31 + method.hashCode()) * 31 + args.contentHashCode()
}

/** The query a service method call makes: field values to match, and the result when none do. */
class EntityQueryParams {
    val queryMap: MutableMap<String, String> = LinkedHashMap()
    var defaultValue: Any? = null
}
