/*
 * Retrofit asks this factory once per service method, and get accepts only a Deferred<Response<X>>
 * return type. For that type it builds an adapter that tells the converters to decode X and turns
 * the enqueued Call's callback into a CompletableDeferred.
 */
package com.oplus.sharescreen.data.request.converter

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets a service method return Deferred<Response<T>>. The call starts at once; cancelling the
 * Deferred cancels the call, and a transport failure completes it exceptionally.
 */
class CoroutineCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next registered factory, and a bare Deferred with
        // no type argument is refused as well.
        if (getRawType(returnType) != Deferred::class.java || returnType !is ParameterizedType) {
            return null
        }
        val responseType = getParameterUpperBound(0, returnType)
        if (getRawType(responseType) != Response::class.java || responseType !is ParameterizedType) {
            return null
        }
        // For Deferred<Response<User>> this passes User as the body type.
        return ResponseCallAdapter<Any>(getParameterUpperBound(0, responseType))
    }

    private class ResponseCallAdapter<T>(private val responseType: Type) : CallAdapter<T, Deferred<Response<T>>> {

        override fun responseType() = responseType

        override fun adapt(call: Call<T>): Deferred<Response<T>> {
            val deferred = CompletableDeferred<Response<T>>()
            // Only cancellation cancels the call, so a Deferred that completes normally leaves the
            // finished call alone.
            deferred.invokeOnCompletion { if (deferred.isCancelled) call.cancel() }
            call.enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    deferred.completeExceptionally(t)
                }

                // Any HTTP response, error codes such as 404 included, completes normally, so
                // callers must check isSuccessful.
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    deferred.complete(response)
                }
            })
            return deferred
        }
    }
}
