package com.heytap.common.iinterface

import com.heytap.common.bean.UrlInfo

interface IUrlParse {
    /** Null when [url] is not a valid http(s) URL. */
    fun parse(url: String): UrlInfo?

    fun verifyAsIpAddress(host: String): Boolean
}
