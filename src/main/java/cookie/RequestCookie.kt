/*
 * A cookie built only through Builder; CookieInterceptor sends it, rendered by toString, in the
 * Cookie header.
 */
package cookie

/**
 * One cookie, sent only to its domain and that domain's subdomains.
 */
class RequestCookie private constructor(val name: String, val value: String, val domain: String) {

    /**
     * Ignores case. With domain example.com, the hosts example.com and a.example.com match, but
     * badexample.com does not, because the leading dot is required.
     */
    fun matches(host: String): Boolean =
        host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)

    override fun toString(): String = "$name=$value"

    class Builder {
        private var name = ""
        private var value = ""
        private var domain = ""

        fun name(name: String) = apply { this.name = name }

        fun value(value: String) = apply { this.value = value }

        fun domain(domain: String) = apply { this.domain = domain }

        fun build() = RequestCookie(name, value, domain)
    }
}
