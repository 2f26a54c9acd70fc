/*
 * Declares a value converter and an open factory. Its default createConverter returns null, so a
 * subclass must override it to supply a converter for the given in and out types.
 */
package cloudconfig.core

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import java.io.IOException
import java.lang.reflect.Type

interface Converter<F, T> {
    @Throws(IOException::class)
    fun convert(value: F): T?

    open class Factory {

        open fun <In, Out> createConverter(retrofit: CloudConfigCtrl, inType: Type, outType: Type): Converter<In, Out>? {
            return null
        }
    }

    open class Defaults
}
