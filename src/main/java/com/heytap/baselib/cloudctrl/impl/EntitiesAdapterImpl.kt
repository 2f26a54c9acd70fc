/*
 * Turns the entity list from an IDataSource into a proxied method's declared return type, either
 * directly or through an Observable. FACTORY picks the mode from the return type: any
 * non-Observable type is synchronous, and Observable<X> is asynchronous with X's raw class as the
 * entity type. entityType() reports the element class when that entity type is List. adapt() then
 * either queries at once, or maps the action's Observable after observeOn(Scheduler.io()) so the
 * query runs only when that Observable emits.
 */
package com.heytap.baselib.cloudctrl.impl

import com.heytap.baselib.cloudctrl.CloudConfigCtrl
import com.heytap.baselib.cloudctrl.api.EntityAdapter
import com.heytap.baselib.cloudctrl.observable.Observable
import com.heytap.baselib.cloudctrl.observable.Scheduler
import com.heytap.baselib.cloudctrl.util.getParameterUpperBound
import com.heytap.baselib.cloudctrl.util.getRawType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class EntitiesAdapterImpl<T : Any, R : Any> private constructor(
    private val returnType: Type,
    private val entityType: Type,
    private val isAsync: Boolean,
) : EntityAdapter<T, R?> {

    companion object {

        val FACTORY = object : EntityAdapter.Factory {

            override fun get(
                returnType: Type,
                annotations: Array<Annotation>,
                retrofit: CloudConfigCtrl,
            ): EntityAdapter<*, *>? {
                val rawType: Class<*> = returnType.getRawType()
                // Synchronous case: the raw class itself is the entity type, so String gives
                // String and List<Foo> gives List.
                if (rawType != Observable::class.java) {
                    return EntitiesAdapterImpl<Any, Any>(returnType, rawType, false)
                }
                check(returnType is ParameterizedType) {
                    "Observable" + " return type must be parameterized" +
                        " as " + "Observable" + "<Foo> or " + "Observable" + "<? extends Foo>"
                }
                // For Observable<List<Foo>> this yields List, which entityType() later unwraps to
                // Foo.
                val entityType = getParameterUpperBound(0, returnType).getRawType()
                return EntitiesAdapterImpl<Any, Any>(returnType, entityType, true)
            }
        }
    }

    override fun entityType(): Type {
        return if (entityType == List::class.java) {
            // Example: List<Foo> gives Foo in one step, while Observable<List<Foo>> first gives
            // List<Foo> and then Foo in the async branch.
            var type = getParameterUpperBound(0, returnType as ParameterizedType)
            if (isAsync) {
                type = getParameterUpperBound(0, type as ParameterizedType)
            }
            type.getRawType()
        } else {
            entityType
        }
    }


    private fun toResult(dataSource: IDataSource<T>): Any? {
        val result = dataSource.queryEntities()
        // A non-list return type takes only the first queried entity, and a null or empty result
        // gives null.
        if (entityType != List::class.java) {
            return if (null == result || result.isEmpty()) {
                null
            } else {
                result[0]
            }
        }
        return result
    }


    override fun adapt(source: IDataSource<T>, action: () -> Observable<*>): R? {

        if (isAsync) {
            // The value the action's Observable emits is ignored, because each emission is
            // replaced by a fresh query result.
            return action.invoke().observeOn(Scheduler.io()).map {
                toResult(source)
            } as R?
        }
        return toResult(source) as R?
    }


}
