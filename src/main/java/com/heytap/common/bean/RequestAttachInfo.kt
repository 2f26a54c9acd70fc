package com.heytap.common.bean

/** The network stack's state of one request, attached as a tag. */
class RequestAttachInfo(
    @Volatile var isRetry: Boolean = false,
    @Volatile var targetIp: String? = null,
    val enableCustomizeHeader: Boolean = true
)
