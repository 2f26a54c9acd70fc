/*
 * Declares a source that returns all its content as a byte array and may throw IOException.
 */
package cloudconfig.core

import java.io.IOException

interface ByteSource {
    @Throws(IOException::class)
    fun sourceBytes(): ByteArray
}
