/*
 * Reads or registers an IUserAgent component on a HeyCenter, wrapping a fixed string.
 */
@file:JvmName("IUserAgentKt")

package com.heytap.common.iinterface

import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Yields null when center is null or getComponent returns null.
 */
fun defaultUserAgent(center: HeyCenter?): String? =
        center?.getComponent(IUserAgent::class.java)?.userAgent()

fun HeyCenter.setDefaultUserAgent(userAgent: String) {
    this.regComponent(IUserAgent::class.java, object : IUserAgent {
                override fun userAgent(): String {
                    return userAgent
                }
            })
}
