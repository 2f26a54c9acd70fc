// Stands in for the HTTP DNS service the network library asks (in the development environment, on
// this machine at the port stored under httpdns_debug_port). It answers with the addresses it was
// given for a host: GET /v2/dnsAndSet?dn=<host> gives the host's domain unit set on the first line,
// then one "ip,ttl,weight,0,0" line per address; GET /v2/allnet?dn=<host> gives "ip,ttl" lines;
// GET /v2/whiteList gives the hosts it knows, one per line. An unknown host gets 404.
package localservice

import java.util.concurrent.ConcurrentHashMap

class HttpDnsService : LocalHttpService() {
    private val addresses = ConcurrentHashMap<String, List<String>>()

    /** [host] resolves to [ips] from now on, in unit set "default", living [ttlSeconds]. */
    @JvmOverloads
    fun setAddresses(host: String, ips: List<String>, ttlSeconds: Long = 600) {
        addresses[host] = ips.map { "$it,$ttlSeconds" }
    }

    override fun handle(method: String, path: String, query: Map<String, String>, body: ByteArray): Pair<Int, ByteArray> {
        val lines = when (path) {
            "/v2/whiteList" -> addresses.keys.toList()
            "/v2/dnsAndSet" -> addresses[query["dn"]]?.let { listOf("default") + it.map { entry -> "$entry,10,0,0" } }
            "/v2/allnet" -> addresses[query["dn"]]
            else -> null
        } ?: return 404 to ByteArray(0)
        return 200 to lines.joinToString("\n").toByteArray()
    }
}
