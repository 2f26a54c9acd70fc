// Stands in for the JNI bridge of the vendor's native QUIC library (com.heytap.nearx.net.quic). That
// library is not part of this build, so loading the bridge fails the way a missing native library
// does (UnsatisfiedLinkError): callers see QUIC as unavailable and stay on TCP.
package com.heytap.nearx.net.quic

object QuicHelper {
    init {
        throw UnsatisfiedLinkError("no native QUIC library in this build")
    }

    /** Frees a native stream handle. */
    @JvmStatic
    external fun destructStream(streamHandle: Long)
}
