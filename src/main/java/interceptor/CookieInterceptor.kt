package interceptor

import cookie.CookieSource
import cookie.RequestCookie
import okhttp3.Cookie
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the source's cookies for the request's host as the Cookie header, and hands the cookies
 * the response sets back to the source. A cookie set without a Domain attribute belongs to
 * domain when one is given, else to the request's host.
 */
class CookieInterceptor(private val source: CookieSource, private val domain: String?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url()
        val cookies = source.loadCookies(url).filter { it.matches(url.host()) }
        val builder = request.newBuilder()
        if (cookies.isNotEmpty()) {
            builder.header("Cookie", cookies.joinToString("; "))
        }
        val response = chain.proceed(builder.build())
        val setCookies = Cookie.parseAll(url, response.headers()).map {
            val cookieDomain = if (it.hostOnly()) domain ?: it.domain() else it.domain()
            RequestCookie.Builder().name(it.name()).value(it.value()).domain(cookieDomain).build()
        }
        if (setCookies.isNotEmpty()) {
            source.saveCookies(url, setCookies)
        }
        return response
    }
}
