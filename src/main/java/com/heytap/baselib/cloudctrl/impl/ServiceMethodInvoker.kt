/*
 * Turns a reflected service method into a callable invoker. The controller supplies an adapter
 * matched to the method's generic return type and annotations, then a converter from CoreEntity to
 * the entity type that adapter reports. Each invoke hands the adapter a provider built from the
 * method's params and call arguments, plus a deferred source of the controller's observable for
 * the same module, method and arguments.
 */
package com.heytap.baselib.cloudctrl.impl

import com.heytap.baselib.cloudctrl.CloudConfigCtrl
import com.heytap.baselib.cloudctrl.ServiceMethod
import com.heytap.baselib.cloudctrl.api.EntityAdapter
import com.heytap.baselib.cloudctrl.api.EntityConverter
import com.heytap.baselib.cloudctrl.bean.CoreEntity
import com.heytap.baselib.cloudctrl.bean.MethodData
import com.heytap.baselib.cloudctrl.bean.MethodParams
import com.heytap.baselib.cloudctrl.util.methodError
import java.lang.reflect.Method
import java.lang.reflect.Type

class ServiceMethodInvoker<ResultT, ReturnT> private constructor(
    private val ccfit: CloudConfigCtrl,
    private val adapter: EntityAdapter<ResultT, ReturnT>,
    private val params: MethodParams,
    private val entityConverter: EntityConverter<CoreEntity, ResultT>
) :
    ServiceMethod<ReturnT>() {
    companion object {
        private fun <ResultT, ReturnT> createCallAdapter(
            retrofit: CloudConfigCtrl,
            method: Method
        ): EntityAdapter<ResultT, ReturnT> {
            try {
                val returnType = method.genericReturnType
                val annotations = method.annotations
                // The cast is unchecked because of type erasure, so no type mismatch is detected
                // at this line.
                return retrofit.entityAdapter(returnType, annotations) as EntityAdapter<ResultT, ReturnT>
            } catch (e: java.lang.RuntimeException) {
                throw methodError(method, e, "Unable to just call adapter for %s", method.genericReturnType)
            }
        }

        private fun <EntityT> createEntityConverter(
            ccfit: CloudConfigCtrl,
            method: Method,
            entityType: Type
        ): EntityConverter<CoreEntity, EntityT> {
            val annotations = method.annotations
            try {
                // A null converter fails the !! with a NullPointerException, which the catch below
                // also wraps into a method error.
                return ccfit.newEntityConverter(entityType, annotations)!!
            } catch (e: java.lang.RuntimeException) {
                throw methodError(method, e, "Unable to just converter for %s", entityType)
            }
        }

        fun <ResultT, ReturnT> parseAnnotations(
            ccfit: CloudConfigCtrl,
            method: Method,
            params: MethodParams
        ): ServiceMethodInvoker<ResultT, ReturnT> {
            val adapter = createCallAdapter<ResultT, ReturnT>(ccfit, method)
            // The converter's target type comes from the adapter, so the adapter must be created
            // first.
            val entityType: Type = adapter.entityType()
            val converter = createEntityConverter<ResultT>(ccfit, method, entityType)
            return ServiceMethodInvoker<ResultT, ReturnT>(ccfit, adapter, params, converter)
        }

    }

    override fun invoke(args: Array<Any>): ReturnT? {

        // The lambda runs only if the adapter calls it, so the adapter decides whether the
        // observable is created.
        return adapter.adapt(EntitiesProviderImpl(ccfit, params, args, entityConverter)) {
            ccfit.observable(
                MethodData(
                    params.moduleId,
                    params.method,
                    args
                )
            )
        }
    }
}
