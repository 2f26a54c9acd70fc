/*
 * Keeps one host's all-net addresses in a lock-guarded in-memory list that getDnsListLocked fills
 * and also writes to HttpDnsDao; isWorking reads that list, and release clears it so the next
 * lookup asks the service again.
 */
package com.heytap.httpdns.allnetHttpDns

import com.heytap.common.bean.DnsType
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.util.default
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HeaderField
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.httpdns.env.ApiEnv
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import java.security.MessageDigest

/**
 * The all-net lookup of one host: cached addresses while they live, else a signed request to the
 * all-net service ("ip,ttl" lines), whose answer is stored.
 */
class AllnetDnsSub(
    val host: String,
    val envVariant: EnvironmentVariant,
    val deviceResource: DeviceResource,
    val httpDnsDao: HttpDnsDao
) {
    private var cache: List<IpInfo>? = null

    /**
     * Synchronized, so a caller waiting here finds the list stored by a caller that just succeeded
     * rather than sending a second request.
     */
    @Synchronized
    fun getDnsListLocked(url: String, onlyCache: Boolean, appId: String, appSecret: String): List<IpInfo>? {
        // The whole list is returned once any one entry is unexpired, so it may still hold expired
        // addresses.
        cache?.takeIf { list -> list.any { !it.isExpire } }?.let { return it }
        if (onlyCache) return null
        val carrier = deviceResource.deviceInfo.carrierName.default()
        val handler = HeyCenter.getService(IRequestHandler::class.java) ?: return null
        val time = System.currentTimeMillis().toString()
        // The sign is the lowercase hex MD5 of host, appId, time and appSecret joined with no
        // separators.
        val sign = MessageDigest.getInstance("MD5").digest((host + appId + time + appSecret).toByteArray())
            .joinToString("") { "%02x".format(it) }
        val response = try {
            handler.doRequest(IRequest(serviceHost() + ServerConstants.HttpDnsPath.GET_ALLNET_IP, emptyMap(),
                mapOf("dn" to host, "appId" to appId, "t" to time, "sign" to sign)))
        } catch (e: Exception) {
            deviceResource.logger.w("AllnetDnsSub", "all-net lookup of $host failed: $e")
            return null
        }
        if (response.code != 200) return null
        val list = response.body()?.toString(Charsets.UTF_8)?.lines().orEmpty().mapNotNull { line ->
            val parts = line.trim().split(',')
            val ttl = parts.getOrNull(1)?.trim()?.toLongOrNull() ?: return@mapNotNull null
            IpInfo(host, DnsType.TYPE_HTTP_ALLNET.value(), ttl, carrier, parts[0].trim())
        }
        // An empty parse returns null and leaves both the in-memory list and the database as they
        // were.
        if (list.isEmpty()) return null
        httpDnsDao.insertOrReplaceIpInfo(list)
        cache = list
        return list
    }

    private fun serviceHost(): String {
        val host = ServerConstants.presetHost(envVariant)
        // Only the DEV environment appends a port, read from preferences with the preset default.
        if (envVariant.apiEnv != ApiEnv.DEV) return host
        return host + ":" + deviceResource.spConfig.getInt(HeaderField.HTTP_DNS_SERVER_PORT_DEBUG, ServerConstants.DEV_DEFAULT_PORT)
    }

    /** True while some cached address still lives. */
    fun isWorking(): Boolean = cache?.any { !it.isExpire } == true

    fun release() {
        cache = null
    }
}
