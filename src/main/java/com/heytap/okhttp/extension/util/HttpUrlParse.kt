package com.heytap.okhttp.extension.util

import com.heytap.common.bean.UrlInfo
import com.heytap.common.iinterface.IUrlParse
import net.NetUtil
import okhttp3.HttpUrl

class HttpUrlParse : IUrlParse {

  override fun parse(url: String): UrlInfo? {
    return try {
      val route = HttpUrl.Builder().j(null, url).c()
      UrlInfo(route.G(), route.J(), route.t(), route.n(),
          route.B(), route.u(), route.C(), route.l(), route.toString())
    } catch (e: Exception) {
      // Any exception while building or reading the URL yields null, so callers never see a parse
      // exception.
      null
    }
  }

  override fun verifyAsIpAddress(host: String): Boolean {
    return NetUtil.isIpAddress(host)
  }
}
