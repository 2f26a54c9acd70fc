/*
 * Keeps a process-wide, thread-safe set of hosts that advertised an alt-svc header, and a flag
 * saying whether the QUIC helper class can be loaded.
 */
package quic.bridge

import com.heytap.nearx.net.quic.QuicHelper
import java.util.concurrent.ConcurrentHashMap

/**
 * alt-svc cache as singleton object
 */
class AltSvcCache {

    companion object {
        val instance = AltSvcCache()
        val domains: MutableSet<String> = ConcurrentHashMap.newKeySet()
        var enabled : Boolean = instance.isQuicAvailable()

        @JvmStatic
        fun updateAltSvc(domain: String, altSvc: String?) {
            // A missing header or the literal value clear removes the host; any other value adds
            // it, even a malformed one.
            if (altSvc == null || altSvc == "clear") {
                domains.remove(domain)
            } else {
                domains.add(domain)
            }
        }
    }

    fun isQuicAvailable(): Boolean {
        return try {
            // Touching the class forces it to load; any Throwable, such as a linkage error, makes
            // the result false.
            QuicHelper.javaClass.simpleName
            true
        } catch (t: Throwable) {
            false
        }
    }
}
