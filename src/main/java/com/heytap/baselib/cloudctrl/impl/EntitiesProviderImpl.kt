/*
 * Runs one query for a proxied method and converts the results to T. Each call builds new
 * EntityQueryParams by feeding the call arguments to the method's parameter handlers. If the
 * converter is also a QueryConverter, it rewrites the query map. The module's entity provider then
 * returns CoreEntity records, and each one is converted to T. An empty list falls back to the
 * params' default value, and any Exception along the way makes the result null.
 */
package com.heytap.baselib.cloudctrl.impl

import com.heytap.baselib.cloudctrl.CloudConfigCtrl
import com.heytap.baselib.cloudctrl.api.EntityConverter
import com.heytap.baselib.cloudctrl.api.EntityProvider
import com.heytap.baselib.cloudctrl.api.QueryConverter
import com.heytap.baselib.cloudctrl.bean.CoreEntity
import com.heytap.baselib.cloudctrl.bean.EntityQueryParams
import com.heytap.baselib.cloudctrl.bean.MethodParams

class EntitiesProviderImpl<T>(
    ccfit: CloudConfigCtrl,
    private val methodParams: MethodParams,
    private val args: Array<out Any?>,
    private val entityConverter: EntityConverter<CoreEntity, T>,
) : IDataSource<T> {
    private val entityProvider: EntityProvider<CoreEntity> =
        ccfit.newEntityProvider(methodParams.moduleId, 1) as EntityProvider<CoreEntity>

    private fun convertQueryParams(params: EntityQueryParams) {
        if (!params.queryMap.isNullOrEmpty() && entityConverter is QueryConverter<*, *>) {
            val queryConverter: QueryConverter<Map<String, String>, Map<String, String>> = entityConverter as QueryConverter<Map<String, String>, Map<String, String>>;
            val newQueryMap = queryConverter.convertQuery(params.queryMap).toMap()
            // Clearing and refilling keeps the same map instance that params holds, rather than
            // assigning a new one.
            params.queryMap!!.clear()
            params.queryMap!!.putAll(newQueryMap as Map<out String, String>)
        }
    }

    override fun queryEntities(): List<T>? = try {
        methodParams?.let {
            val params = EntityQueryParams()
            //remap query params; arguments are consumed only by non-null handlers
            var argIndex = 0
            // Example: handlers [h0, null, h1] with args [a, b] give h0 a and h1 b, so args must
            // match only the non-null handlers.
            it.parameterHandlers?.forEach { handler ->
                if (handler != null) {
                    handler.apply(params, args[argIndex])
                    argIndex++
                }
            }
            convertQueryParams(
                params
            )
            //filter null
            entityProvider.queryEntities(params)?.filterNotNull()
            //entity convert
                ?.map {
                    // If the converter returns null, this throws, and the catch below turns the
                    // whole query into null.
                    entityConverter.convert(it)!!
                }?.let {
                    // An empty list with no default stays empty, while a null from the provider
                    // stays null and never reaches this fallback.
                    if (it.isEmpty() && null != params.defaultValue) {
                        params.defaultValue!!.let { default ->
                            if (default is List<*>) {
                                // A List default is returned unchecked as the result, and any
                                // other default is wrapped as a one-element list.
                                default as List<T>
                            } else {
                                listOf(default as T)
                            }
                        }
                    } else it
                }
        }
    } catch (e: Exception) {
        // Handler, converter and provider failures all end here, so the caller cannot tell them
        // apart from a provider that returned null.
        null
    }


}
