/*
 * Decides whether and how a call is repeated after special response codes or connection failures.
 * buildRetryRequest handles 399 and 389 responses. For 399 it writes a chosen IP into the
 * TAP-RETRY-IP header of the next request. changeRouteForRetry reads that header back and rebuilds
 * the routes so the request connects to its first IP, but only when the request's
 * RequestAttachInfo tag records 399 as the last code. The same tag carries the once-only counters
 * for 399 and 389 and the retry count used by canRecover. The remaining helpers evict pooled
 * connections after failures and resolve per-request overrides of client redirect and retry flags.
 */
package com.heytap.okhttp.extension

import com.heytap.common.bean.BoolConfig
import com.heytap.common.bean.RequestAttachInfo
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.util.MathUtils
import com.heytap.common.util.default_
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isValidIP
import com.heytap.common.util.isValidIpv6
import com.heytap.common.util.textToByteV4
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.retry.RetryLogic
import com.heytap.okhttp.extension.util.RequestExtFunc
import com.heytap.okhttp.extension.util.getAttachInfo

import okhttp3.Route

import app.connection.RouteSelector
import app.connection.StreamAllocation

import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RouteException
import okhttp3.internal.http2.StreamResetException
import okhttp3.internal.http3.QuicTimeoutRetryException

class RetryStub {
    companion object {


        /**
         * 399 retry, routes are rebuilt with the first ip of the retry header
         */
        @Throws(InterruptedIOException::class, UnknownHostException::class)
        fun changeRouteForRetry(
            request: Request,
            routeSelection: RouteSelector.Selection?,
            selectedRoute: Route?
        ): RouteSelector.Selection? {
            // Only a request whose attached info recorded 399 as its last code is rerouted; a
            // missing tag or any other code returns null, meaning no replacement selection.
            val lastCode = request.tag(RequestAttachInfo::class.java)?.lastCode
            if (lastCode == null || lastCode != 399) {
                return null
            }
            val ipHeaderValue = request.header("TAP-RETRY-IP")
            val retryOnce = request.tag(RequestAttachInfo::class.java)?.retry_399
            // cant't retry more than once
            retryOnce?.run {
                if (retryTime > 0) {
                    throw InterruptedIOException("399 cant't retry more than once")
                }
            }

            // The counter is set before the header is checked, so even a request without a usable
            // IP uses up its single 399 reroute, and the next pass throws above.
            retryOnce?.retryTime = 1
            if (ipHeaderValue != null) {
                // Only the first comma-separated entry is used, e.g. header "A,B" yields A; an
                // invalid first entry means no rerouting even when later entries are valid.
                val ip = ipHeaderValue.split(",".toRegex()).firstOrNull()
                if (ip != null && ip.isValidIP()) {
                    var proxies: List<Route>? = null
                    // Every route of the current selection is rewritten to the new IP; without a
                    // selection only the selected route is, and with neither the list is null.
                    proxies = if (routeSelection?.all != null) {
                        routeSelection.all.map { r ->
                            convertRoute(r, ip)
                        }
                    } else {
                        selectedRoute?.let {
                            listOf(convertRoute(selectedRoute, ip))
                        }
                    }
                    // A null or empty list yields null rather than an empty Selection.
                    return if (proxies.isNullOrEmpty().not()) {
                        RouteSelector.Selection(proxies!!)
                    } else null
                }
            }
            return null
        }

        @Throws(UnknownHostException::class)
        private fun convertRoute(routeIt: Route, ip: String): Route {
            val originAddress = routeIt.address()
            val originHost = originAddress.url().host()
            val proxy = routeIt.proxy()
            val socketAddress = routeIt.socketAddress()
            var route = routeIt
            // Only DIRECT routes are rewritten, because for a proxied route the socket address is
            // the proxy's and must stay; proxied routes are returned as they were.
            if (proxy.type() == Proxy.Type.DIRECT) {
                var inetAddress: InetAddress? = null
                if (ip.isIpv4()) {
                    // IPv4 text is turned into bytes and bound to the original host name, so the
                    // address keeps the hostname while pointing at the given IP; an IPv6 literal
                    // is parsed by getByName without a DNS lookup.
                    inetAddress = InetAddress.getByAddress(originHost, textToByteV4(ip))
                } else if (ip.isValidIpv6()) {
                    inetAddress = InetAddress.getByName(ip)
                }
                // The original port and Address are kept; only the socket address changes.
                val socketAddress1 = InetSocketAddress(inetAddress, socketAddress.port)
                route = Route(originAddress, proxy, socketAddress1)
            }
            return route
        }

        /**
         * 多个ip地址有一个可用即可
         */
        private fun getRetryIp(ipHeaderValue: String?): String? {
            // Entries that fail isValidIP or are blank are dropped; null is returned for an absent
            // header or when nothing remains, otherwise one remaining entry is picked by
            // MathUtils.random over the list size.
            if (ipHeaderValue.isNullOrEmpty()) {
                return null
            }
            val ips = ipHeaderValue.split(",").filter { ip ->
                ip.isValidIP() && ip.trim().isNotEmpty()
            }.toList()
            if (ips.isNullOrEmpty()) {
                return null
            }
            return ips[MathUtils.random(ips.size)]
        }

        /**
         * build retry request
         * enterRetry
         */
        @JvmStatic
        fun buildRetryRequest(
            heyCenter: HeyCenter?,
            streamAllocation: StreamAllocation?,
            route: Route?,
            userResponse: Response
        ): Request? {
            // Returns a follow-up request only for 399 and for a first 389; any other code, or a
            // repeated 389, returns null.
            val code = userResponse.code()
            val logger = heyCenter?.logger
            val tempRequest = userResponse.request()
            val httpDns = heyCenter?.getComponent(HttpDns::class.java)
            var request: Request? = null
            when (code) {
                399 -> {
                    val retryIp = getRetryIp(userResponse.header("TAP-RETRY-IP"))
                    val requestBuilder = tempRequest.newBuilder()
                    // With a valid IP the chosen one goes into TAP-RETRY-IP and the address just
                    // used goes into Last-Ip; without one, only MAX-RETRY is set.
                    if (!retryIp.isNullOrEmpty()) {
                        route?.socketAddress()?.address?.hostAddress?.apply {
                            requestBuilder.header("Last-Ip", this)
                        }
                        requestBuilder.header("TAP-RETRY-IP", retryIp)
                    }
                    requestBuilder.header("MAX-RETRY", "TRUE")
                    // The current connection is dropped so the repeat does not reuse the
                    // connection that produced this response.
                    streamAllocation?.clearConnection()
                    logger?.d("RetryStub", "$code code clear the connection")
                    request = requestBuilder.build()
                }
                389 -> {
                    // A 389 puts the host on the HttpDns white list even when the retry is then
                    // refused.
                    httpDns?.saveWhiteList(tempRequest.url().host())
                    val retryOnceAnother = tempRequest.tag(RequestAttachInfo::class.java)?.retry_389
                    // cant't retry more than once
                    if (retryOnceAnother != null && retryOnceAnother.retryTime.default_() > 0) {
                        logger?.e("RetryStub", "389 retry just only once")
                    } else {
                        // retry_389 is marked and the same request object is resent unchanged; a
                        // second 389 only logs an error.
                        retryOnceAnother?.retryTime = 1
                        streamAllocation?.clearConnection()
                        logger?.d("RetryStub", "$code code clear the connection")
                        request = tempRequest
                    }
                }
            }
            return request
        }

        @JvmStatic
        fun canRecover(heyCenter: HeyCenter?, chain: Interceptor.Chain, exception: IOException): Boolean {
            // Only failures whose message mentions "connect", or UnknownHostException, can be
            // retried; everything else returns false.
            if (exception.message?.contains("connect") == true || exception is UnknownHostException) {
                val logger = heyCenter?.logger
                val request = chain.request()
                val retryNumber = RequestExtFunc.getRetryTime(request)
                val maxRetryTime = heyCenter?.getComponent(HttpDns::class.java)?.getMaxRetryTime(request.url().host())
                val logicRetryTime = heyCenter?.getComponent(RetryLogic::class.java)?.isRetry(request.url().host())
                // The limit is the larger of the HttpDns and RetryLogic values for the host,
                // whichever exists if only one does, or 0 if neither; e.g. limits 2 and 3 allow
                // retries while the stored count is 0, 1 or 2.
                if (retryNumber >= if (maxRetryTime != null && logicRetryTime != null) {
                        maxOf(maxRetryTime, logicRetryTime)
                    } else {
                        maxRetryTime ?: logicRetryTime ?: 0
                    }
                ) {
                    return false
                }
                val newRetryNumber = retryNumber + 1
                // The new count and retry status are stored on the request, so the next failure
                // compares against the raised count.
                RequestExtFunc.setRetryTime(request, newRetryNumber)
                logger?.d("RetryStub Custom", "enterRetry start ,number $newRetryNumber of retry times , url is ${request.url()}")
                RequestExtFunc.setRetryStatus(request)
                return true
            }
            return false
        }

        @JvmStatic
        fun evictWhenException(exception: Exception, okHttpClient: OkHttpClient, streamAllocation: StreamAllocation?) {
            // RouteException and IOExceptions other than stream resets and QUIC timeout retries
            // evict the connection; any other exception leaves the pool alone.
            val evict = exception is RouteException || (exception is IOException && (exception !is StreamResetException && exception !is QuicTimeoutRetryException))
            if (evict && streamAllocation?.connection != null) {
                // Whatever releaseConnection returns is passed to the client's pool for eviction.
                okHttpClient.connectionPool().evict(streamAllocation.releaseConnection())
            }
        }

        @JvmStatic
        fun evictWhenServerError(response: Response?, okHttpClient: OkHttpClient, streamAllocation: StreamAllocation?) {
            // Any code of 500 or above evicts the current connection; a null response counts as 0
            // and evicts nothing.
            if ((response?.code() ?: 0) >= 500 &&
                streamAllocation?.connection != null
            ) {
                okHttpClient.connectionPool().evict(streamAllocation.releaseConnection())
            }
        }

        @JvmStatic
        fun followRedirects(request: Request, client: OkHttpClient): Boolean {
            val redirectsKeep = request.tag(RequestAttachInfo::class.java)
            // A per-request BoolConfig overrides the client: any value other than NONE decides,
            // giving true only for TRUE, while NONE or a missing tag falls back to
            // client.followRedirects().
            return if (redirectsKeep == null || redirectsKeep.followRedirectsKeep === BoolConfig.NONE) {
                client.followRedirects()
            } else {
                redirectsKeep.followRedirectsKeep === BoolConfig.TRUE
            }
        }

        @JvmStatic
        fun followSslRedirects(request: Request, client: OkHttpClient): Boolean {
            val sslRedirectsKeep = request.tag(RequestAttachInfo::class.java)
            // Same override rule as followRedirects, applied to the client's followSslRedirects
            // setting.
            return if (sslRedirectsKeep == null || sslRedirectsKeep.followSslRedirectsKeep === BoolConfig.NONE) {
                client.followSslRedirects()
            } else {
                sslRedirectsKeep.followSslRedirectsKeep === BoolConfig.TRUE
            }
        }

        @JvmStatic
        fun retryOnConnectionFailure(request: Request, client: OkHttpClient): Boolean {
            val retryOnConnectionFailureKeep = request.getAttachInfo()?.retryOnConnectionFailureKeep
            // Same override rule, with the flag read through getAttachInfo instead of the tag
            // directly.
            return if (retryOnConnectionFailureKeep != null && retryOnConnectionFailureKeep !== BoolConfig.NONE) {
                retryOnConnectionFailureKeep === BoolConfig.TRUE
            } else {
                client.retryOnConnectionFailure()
            }
        }
    }
}
