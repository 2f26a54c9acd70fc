package cookie

import okhttp3.HttpUrl

/**
 * Supplies the cookies a request to url carries, and takes the ones its response sets.
 */
interface CookieSource {

    fun loadCookies(url: HttpUrl): List<RequestCookie>

    fun saveCookies(url: HttpUrl, cookies: List<RequestCookie>)
}
