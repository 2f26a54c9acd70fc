/*
 * Lets the request run, then passes the response's alt-svc header for its host to AltSvcCache, so
 * the host set follows what servers currently advertise.
 */
package quic.bridge

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response

class AltSvcInterceptor(client: OkHttpClient) : Interceptor {
    // records the 'alt-svc' header of responses not served over HTTP/3
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val domain = chain.request().url().host()
        val response = chain.proceed(chain.request())
        // QUIC responses are skipped; on other protocols, a missing header removes the host.
        if (domain != null && response.protocol() != Protocol.QUIC) {
            val altSvc = response.header("alt-svc")
            AltSvcCache.updateAltSvc(domain, altSvc)
        }
        return response
    }
}
