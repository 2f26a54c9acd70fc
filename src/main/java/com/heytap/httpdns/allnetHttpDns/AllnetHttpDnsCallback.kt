package com.heytap.httpdns.allnetHttpDns

import android.content.Context

/**
 * Connect results arrive on the I/O executor. The companion's forbidHttpdns may pass null for any
 * argument.
 */
interface AllnetHttpDnsCallback {
    /**
     * @hint this method is async and must notice thread blocking
     */
    fun onAllnetHttpDnsStat(
        context: Context,
        url: String, 
        ip: String,
        socketResult: Boolean,
        tlsResult: Boolean,
        connectMsg: String
    )
    
    /**
     * @return always return false if WONT forbid
     */
    fun forbidHttpdns(context: Context?, host: String?, port: Int?, url: String?): Boolean
}
