/*
 * Adapts OkHttp's HttpUrl parser and IP-address check to the IUrlParse interface, copying the
 * parsed URL parts into a UrlInfo.
 */
package com.heytap.okhttp.extension.util

import com.heytap.common.bean.UrlInfo
import com.heytap.common.iinterface.IUrlParse
import okhttp3.internal.Util
import okhttp3.HttpUrl

class HttpUrlParse : IUrlParse {

  override fun parse(url: String): UrlInfo? {
    return try {
      val route = HttpUrl.get(url)
      UrlInfo(route.scheme(), route.username(), route.password(), route.host(),
          route.port(), route.pathSegments(), route.query(), route.fragment(), route.toString())
    } catch (e: Exception) {
      null
    }
  }

  override fun verifyAsIpAddress(host: String): Boolean {
    return Util.verifyAsIpAddress(host)
  }
}
