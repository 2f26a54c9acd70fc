package com.heytap.baselib.cloudctrl

import com.heytap.baselib.cloudctrl.anotation.Default
import com.heytap.baselib.cloudctrl.anotation.Query
import com.heytap.baselib.cloudctrl.bean.MethodParams
import com.heytap.baselib.cloudctrl.bean.ParameterHandler
import com.heytap.baselib.cloudctrl.impl.ServiceMethodInvoker
import com.heytap.baselib.cloudctrl.util.methodError
import java.lang.reflect.Method

/**
 * One method of a config service interface, parsed once: its module, and what each argument does
 * (a @Query argument filters the entities by a field, a @Default argument is the result when none
 * match).
 */
abstract class ServiceMethod<T> {

    abstract fun invoke(args: Array<Any>): T?

    companion object {
        fun parseAnnotations(ccfit: CloudConfigCtrl, method: Method): ServiceMethod<Any> {
            val moduleId = ccfit.moduleInfo(method.declaringClass).first
            val handlers = method.parameterAnnotations.mapIndexed { index, annotations ->
                val query = annotations.filterIsInstance<Query>().firstOrNull()
                when {
                    query != null -> ParameterHandler { params, arg ->
                        params.queryMap[query.value] = arg.toString()
                    }
                    annotations.any { it is Default } -> ParameterHandler { params, arg -> params.defaultValue = arg }
                    else -> throw methodError(method, null, "parameter %d has no @Query or @Default", index + 1)
                }
            }.toTypedArray<ParameterHandler?>()
            return ServiceMethodInvoker.parseAnnotations<Any, Any>(ccfit, method, MethodParams(moduleId, method, handlers))
        }
    }
}
