/*
 * Resolves host names through per-host AllnetDnsSub lookups and reports connection results to
 * callbacks, behind one shared instance created by init. The companion keeps static switches:
 * region, a global enable flag and a global callback, and forwards lookup, retry and report calls
 * to the instance. A lookup goes through getDnsList, then getDnsListInner, then the cached sub for
 * the host, and each IpInfo returned has its InetAddress filled in. Reports are handed to the
 * device IO executor, so callbacks run off the caller's thread. setGlobalCallback and
 * setGlobalEnabled take effect only after the region has been set to CN through init or setRegion.
 */
package com.heytap.httpdns.allnetHttpDns

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.util.default
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isValidIP
import com.heytap.common.util.isValidIpv6
import com.heytap.common.util.textToByteV4
import com.heytap.httpdns.ConnectResult
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import okhttp3.httpdns.IpInfo

/**
 * Singleton Class
 */
class AllnetHttpDnsLogic(
    val envVariant: EnvironmentVariant,
    val httpDnsDao: HttpDnsDao,
    val deviceResource: DeviceResource,
    val allnetDnsConfig: AllnetDnsConfig,
) {
    companion object {

        /**
         * Read again at each lookup and retry query, so turning it off stops new lookups without
         * rebuilding the instance.
         */
        private var globalEnabled = true
        private var TAG = "AllnetHttpDnsLogic"
        private var sSimpleInstance: AllnetHttpDnsLogic? = null
        /**
         * Set by the first successful init or by setRegion, and read only by isSupport.
         */
        private var regionForExtDns: String = ""
        private var globalCallback: AllnetHttpDnsCallback? = null

        fun forbidHttpdns(context: Context?, host: String?, port: Int?, url: String?): Boolean {
            // Without a registered global callback, no host is forbidden.
            return globalCallback?.forbidHttpdns(context, host, port, url) ?: false
        }

        fun init(
            context: Context?,
            region: String,
            appId: String,
            appSecret: String,
            executor: ExecutorService,
            deviceResource: DeviceResource
        ): AllnetHttpDnsLogic? {
            // A null context returns null even when an instance already exists.
            if (context == null) {
                return null
            }
            // Double-checked locking builds the instance once. Later calls return it unchanged and
            // ignore their region, credentials and deviceResource.
            if (sSimpleInstance == null) {
                synchronized(AllnetHttpDnsLogic::class.java) {
                    if (sSimpleInstance == null) {
                        regionForExtDns = region
                        val envVariant = EnvironmentVariant(ApiEnv.RELEASE, region.uppercase(Locale.getDefault()))
                        val dbHelper: HttpDnsDao = HttpDnsDao.getDataBase(context)
                        sSimpleInstance = AllnetHttpDnsLogic(
                            envVariant,
                            dbHelper,
                            deviceResource,
                            AllnetDnsConfig(true, region, appId, appSecret)
                        )
                    }
                }
            }

            return sSimpleInstance
        }

        fun setGlobalCallback(callback: AllnetHttpDnsCallback) {
            // The call is dropped silently unless the region is CN. Calling it before init or
            // setRegion therefore has no effect.
            if (!isSupport()) {
                return
            }
            globalCallback = callback
        }

        /**
         * global dns control
         */
        fun setGlobalEnabled(enable: Boolean) {
            if (!isSupport()) {
                return
            }
            globalEnabled = enable
        }
        private fun isSupport(): Boolean {
            // Matches the uppercased region, like the uppercased region given to
            // EnvironmentVariant.
            return regionForExtDns.uppercase(Locale.getDefault()) == "CN";
        }

        /**
         * [onlyCache] only return if cache
         */
        fun getDnsList(host: String, url: String, onlyCache: Boolean): List<IpInfo>? {
            // Returns null until init has created the instance.
            return sSimpleInstance?.getDnsList(host, url, onlyCache)
        }

        /**
         *  return 1 if allnetDns support
         */
        fun maxRetry(): Int {
            return sSimpleInstance?.getMaxRetryTimes().default()
        }

        fun reportAllnetDnsResult(
            callback: AllnetHttpDnsCallback?, url: String,
            ip: String,
            result: ConnectResult,
        ) {
            (sSimpleInstance)?.reportAllnetDnsResult(callback, url, ip, result)
        }

        fun setRegion(region: String) {
            // Affects only isSupport. The instance's isExtDnsSupport was fixed when it was built.
            regionForExtDns = region
        }
    }


    private val mAppContext: Context by lazy {
        deviceResource.context.applicationContext
    }
    private val logger by lazy { deviceResource.logger }
    private val threadExecutor by lazy { deviceResource.ioExecutor }

    /**
     * This runs before the properties declared below it are initialised. The lazy logger works
     * here because it is declared above. An empty appId or appSecret makes init throw.
     */
    init {
        if (allnetDnsConfig.appId.isEmpty()) {
            throw IllegalArgumentException("appId cannot be null")
        }

        if (allnetDnsConfig.appSecret.isEmpty()) {
            throw IllegalArgumentException("appSecret cannot be null")
        }
        logger.d(
            TAG, "init. appId:${allnetDnsConfig.appId}"
        )
    }

    /**
     * Evaluated once from the region the instance was built with.
     */
    private val isExtDnsSupport = envVariant.isRegionCN()
    /**
     * Holds one sub per host, only while that sub reports it is still working.
     */
    private val subMap = ConcurrentHashMap<String, AllnetDnsSub>()

    private fun createAddressSocket(info: IpInfo) {
        try {
            if (isIpv4(info.ip)) {
                // getByAddress with raw bytes attaches the host name without a DNS query.
                val inetAddress: InetAddress = InetAddress.getByAddress(info.host, textToByteV4(info.ip))
                info.inetAddress = inetAddress;
                info.inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
            } else if (isValidIpv6(info.ip)) {
                // For an IPv6 literal, getByName parses the text instead of resolving it.
                val inetAddress: InetAddress = InetAddress.getByName(info.ip)
                info.inetAddress = inetAddress;
                info.inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
            }
        } catch (e: UnknownHostException) {
            // On failure the IpInfo keeps its previous address fields. An ip that is neither IPv4
            // nor IPv6 is also left untouched.
            logger.e(TAG, "create inetAddress fail ${info.ip}")
        }
    }

    private fun getDnsList(host: String, url: String, onlyCache: Boolean): List<IpInfo>? {
        // The checks run in order: region, empty host, global switch, IP-literal host. Each
        // returns null, meaning no result from this path.
        if (!isExtDnsSupport) {
            // 海外不支持拨测
            return null
        }
        if (host.isEmpty()) {
            logger.v(TAG, "ignore empty host. url:$url")
            return null
        }

        if (!globalEnabled) {
            logger.d(TAG, "allnet global disabled. ignore host:$host")
            return null
        }

        if (isValidIP(host)) {
            // when host is ip, ignore
            logger.v(TAG, "ignore ip. host($host)")
            return null
        }

        val info = getDnsListInner(host, url, onlyCache)
        info?.let {
            // This mutates the IpInfo objects inside the returned list before the caller sees
            // them.
            it.forEach { ipInfo ->
                createAddressSocket(ipInfo)
            }
            if (it.size.default() > 0) {
                logger.i(TAG, "lookup ext dns $info")
            }
        }
        return info
    }

    private fun getDnsListInner(host: String, url: String, onlyCache: Boolean): List<IpInfo>? {
        // Checked again because this method can be reached after the flag has changed.
        if (!globalEnabled) {
            return null
        }
        val sub: AllnetDnsSub
        val existing = subMap[host]
        if (existing != null) {
            sub = existing
            logger.d(TAG, "get exist sub($host)")
        } else {
            sub = AllnetDnsSub(host, envVariant, deviceResource, httpDnsDao)
            subMap[host] = sub
            logger.d(TAG, "create sub($host)")
        }
        // The same sub is reused for repeated lookups of one host while it stays in subMap.
        val list = sub.getDnsListLocked(
            url, onlyCache, allnetDnsConfig.appId, allnetDnsConfig.appSecret
        )
        // An idle sub is released and dropped, so the next lookup for this host builds a fresh
        // one. The list already obtained is still returned.
        if (!sub.isWorking()) {
            sub.release()
            subMap.remove(host)
            logger.d(TAG, "sub ($host) cache release")
        } else {
            logger.d(TAG, "sub($host) still in the cache")
        }
        return list
    }

    /**
     * @return 0 if never, 1 if max retry once
     */
    private fun getMaxRetryTimes(): Int {
        // Example: region CN with the global switch on gives 1. Either condition false gives 0.
        if (!isExtDnsSupport) {
            // 海外不支持拨测
            return 0
        }
        return if (globalEnabled) 1 else 0
    }

    private fun reportAllnetDnsResult(
        callback: AllnetHttpDnsCallback?, url: String,
        ip: String,
        result: ConnectResult,
    ) {
        if (!isExtDnsSupport) {
            // 海外不支持拨测
            return
        }
        // An empty url is dropped without invoking any callback.
        if (url.isEmpty()) {
            return
        }
        reportExtDnsResultInner(callback, url, ip, result)
    }

    private fun reportExtDnsResultInner(
        privateCallback: AllnetHttpDnsCallback?,
        url: String,
        ip: String,
        result: ConnectResult,
    ) {
        // Both callbacks run on the IO executor, matching the interface's async hint. They get the
        // application context and identical values, the per-call callback first and then the
        // global one.
        threadExecutor.execute {
            privateCallback?.onAllnetHttpDnsStat(
                mAppContext,
                url,
                ip,
                result.socketSucc,
                result.tlsSucc,
                result.msg.default()
            )
            globalCallback?.onAllnetHttpDnsStat(
                mAppContext,
                url,
                ip,
                result.socketSucc,
                result.tlsSucc,
                result.msg.default()
            )
        }
    }
}
