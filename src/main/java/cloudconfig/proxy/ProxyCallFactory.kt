/*
 * Declares a factory that builds an a_2 call object for a proxied method, given its id, return
 * type, annotations and one chosen annotation. isSupport reports whether an annotation is one this
 * factory handles.
 */
package cloudconfig.proxy

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.proxy.a_2
import java.lang.annotation.Annotation
import java.lang.reflect.Method
import java.lang.reflect.Type

internal interface ProxyCallFactory {

    fun <T> createCallAdapter(
        retrofit: CloudConfigCtrl,
        method: Method,
        methodId: Int,
        returnType: Type,
        methodAnnotations: Array<Annotation>,
        annotation: Annotation
    ): a_2<T>

    fun isSupport(annotation: Annotation): Boolean

}
