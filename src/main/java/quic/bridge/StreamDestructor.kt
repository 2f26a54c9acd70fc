/*
 * When run, frees the native stream with the given handle through QuicHelper.
 */
package quic.bridge

import com.heytap.nearx.net.quic.QuicHelper

class StreamDestructor(val stream: Long) : Runnable {
    override fun run() {
        QuicHelper.destructStream(stream)
    }
}
