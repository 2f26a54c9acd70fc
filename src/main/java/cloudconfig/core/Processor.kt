/*
 * Declares a step whose process() returns an Out value and may throw IOException.
 */
package cloudconfig.core

import java.io.IOException

interface Processor<In, Out> {
    @Throws(IOException::class)
    fun process(): Out

}
