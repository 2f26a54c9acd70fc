package com.heytap.httpdns.serverHost

/**
 * A request to the HTTP DNS service: its path and query, how to parse the answer, and which parsed
 * results count as valid (a host whose result fails the check is not used).
 */
class DnsServerRequest<T>(val path: String, val isGet: Boolean = true) {
    val params = LinkedHashMap<String, String>()

    private var checker: (T?) -> Boolean = { it != null }
    private var parser: (DnsServerResponse?) -> T? = { null }

    fun check(checker: (T?) -> Boolean): DnsServerRequest<T> = apply { this.checker = checker }

    fun parse(parser: (DnsServerResponse?) -> T?): DnsServerRequest<T> = apply { this.parser = parser }

    fun param(key: String, value: String): DnsServerRequest<T> = apply { params[key] = value }

    internal fun parseResult(response: DnsServerResponse?): T? = parser(response)

    internal fun isValid(result: T?): Boolean = checker(result)
}

/** One answer of the HTTP DNS service. */
class DnsServerResponse(
    val success: Boolean,
    val header: Map<String, String>,
    val msg: String,
    private val body: ByteArray?
) {
    fun getBodyText(): String? = body?.toString(Charsets.UTF_8)
}
