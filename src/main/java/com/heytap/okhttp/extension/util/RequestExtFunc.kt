package com.heytap.okhttp.extension.util

import com.heytap.common.bean.RequestAttachInfo
import okhttp3.Request

/**
 * What a request carries for the network stack in its [RequestAttachInfo] tag: whether it is a
 * retry, the address it reached, and whether header interceptors may
 * change it. A request without the tag is a first attempt with customisable headers.
 */
object RequestExtFunc {

    fun Request.getRetryStatus(): Boolean = tag(RequestAttachInfo::class.java)?.isRetry ?: false

    fun getTargetIp(request: Request): String? = request.tag(RequestAttachInfo::class.java)?.targetIp

    fun isEnableCustomizeHeader(request: Request): Boolean =
        request.tag(RequestAttachInfo::class.java)?.enableCustomizeHeader ?: true
}
