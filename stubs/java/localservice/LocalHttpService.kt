// The base of the local services that stand in for the network libraries' servers: a JDK HTTP
// server on this machine's loopback address, on a free port.
package localservice

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress

abstract class LocalHttpService : Closeable {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            try {
                val (code, body) = try {
                    handle(exchange.requestMethod, exchange.requestURI.path, query(exchange), exchange.requestBody.readBytes())
                } catch (e: Exception) {
                    500 to e.toString().toByteArray()
                }
                exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
                if (body.isNotEmpty()) exchange.responseBody.write(body)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    val port: Int
        get() = server.address.port

    /** http://localhost:<port> */
    val baseUrl: String
        get() = "http://localhost:$port"

    /** The status and body answering one request. */
    protected abstract fun handle(method: String, path: String, query: Map<String, String>, body: ByteArray): Pair<Int, ByteArray>

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
            val (key, value) = it.split('=', limit = 2)
            java.net.URLDecoder.decode(key, "UTF-8") to java.net.URLDecoder.decode(value, "UTF-8")
        }

    override fun close() = server.stop(0)
}
