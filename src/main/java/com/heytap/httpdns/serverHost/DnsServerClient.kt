/*
 * Sends one DnsServerRequest to each base URL that DnsServerHostGet gives, in order, and returns
 * the first parsed result the request's own check accepts. Each URL is the host plus the request
 * path. Each attempt carries the device's GSLB key header, and also a fresh trace id when the
 * trace settings pick that URL. A network failure becomes an unsuccessful DnsServerResponse, so
 * the request's parser still runs for every host tried.
 */
package com.heytap.httpdns.serverHost

import com.heytap.common.Logger
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HeaderField
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.trace.IAppTrace
import java.util.UUID

/**
 * Sends requests to the HTTP DNS service, trying its hosts in order until one gives a valid answer.
 */
class DnsServerClient(
    val envVar: EnvironmentVariant,
    val logger: Logger,
    val appTrace: IAppTrace?,
    val hostGet: DnsServerHostGet,
    val deviceResource: DeviceResource
) {
    companion object {
        private const val TAG = "DnsServerClient"
    }

    /** The first valid parsed answer, or null when no host gave one. */
    fun <T> call(request: DnsServerRequest<T>): T? {
        // The handler is looked up again on each call, so one registered later is used by later
        // calls.
        val handler = HeyCenter.getService(IRequestHandler::class.java)
        if (handler == null) {
            logger.w(TAG, "no request handler registered")
            // Without a handler no host is tried: the parser runs once with a null response, and
            // its result is returned only if the check accepts it.
            return request.parseResult(null).takeIf { request.isValid(it) }
        }
        // hosts() is evaluated on every call, so a change in the stored server addresses takes
        // effect on the next request.
        for (host in hostGet.hosts()) {
            val url = host + request.path
            val response = try {
                val headers = mutableMapOf(HeaderField.TAP_GSLB_KEY to deviceResource.tapGslbKey())
                if (appTrace?.shouldTrace(url) == true) {
                    headers[HeaderField.TRACE_ID] = UUID.randomUUID().toString()
                }
                val rsp = handler.doRequest(IRequest(url, headers, request.params))
                // Only status 200 counts as success; any other code still reaches the parser, with
                // success false.
                DnsServerResponse(rsp.code == 200, rsp.headers, rsp.message, rsp.body())
            } catch (e: Exception) {
                logger.w(TAG, "request $url failed: $e")
                // Any exception becomes a failed response with the exception text as message and
                // no body, and the loop then moves on to the next host.
                DnsServerResponse(false, emptyMap(), e.toString(), null)
            }
            val result = request.parseResult(response)
            if (request.isValid(result)) {
                return result
            }
        }
        // Reached when no host gave a valid result, including when the host list is empty.
        return null
    }
}
