/*
 * Declares an adapter that turns a config id, method parameters and call arguments into a return
 * value, with a factory that picks an adapter from a return type, annotations and a
 * CloudConfigCtrl.
 */
package cloudconfig.core

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.e_2
import java.io.IOException
import java.lang.annotation.Annotation
import java.lang.reflect.Type

internal interface CallAdapter<ResultT, ReturnT> {

    @Throws(IOException::class)
    fun adapt(configId: String?, methodParams: e_2, args: Array<Any?>): ReturnT?

    abstract class CallAdapterFactory {
        abstract fun createAdapter(returnType: Type, annotations: Array<Annotation>, retrofit: CloudConfigCtrl): CallAdapter<*, *>?
    }
}
