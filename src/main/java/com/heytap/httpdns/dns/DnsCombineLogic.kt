/*
 * Resolves a host to a domain unit set and a list of IpInfo addresses, serving from the memory and
 * database caches of DomainUnitLogic and DnsIPServiceLogic and falling back to one server request
 * that returns both. combineLookup reads the stored set, then dnsIpServiceProceed filters the
 * cached addresses by port, carrier, set and recent failure and reports whether a refresh is
 * needed, which then runs inline or on the device io executor. refreshForResult skips a refresh
 * already running for the same host-and-carrier key through flyingRequest, calls combineRequest,
 * then writes the returned set and list back to memory, the database and the global DNS event
 * listeners. Apart from a still-valid last-used address, returned addresses go through
 * filterAddress, which keeps only those with a built InetAddress.
 */
package com.heytap.httpdns.dns

import com.heytap.common.Logger
import com.heytap.common.bean.DnsType
import com.heytap.common.util.MathUtils
import com.heytap.common.util.default
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isValidIP
import com.heytap.common.util.isValidIpv6
import com.heytap.common.util.randomWeight
import com.heytap.common.util.textToByteV4
import com.heytap.common.util.timeMillis
import com.heytap.httpdns.GlobalDnsEventDispatcher
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.domainUnit.DomainUnitLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerRequest
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * <pre>
 *     @description: 集合了 【动态IP】【域名单元】
 * </pre>
 */
class DnsCombineLogic(
        val dnsEnv: EnvironmentVariant,
        val dnsConfig: HttpDnsConfig,
        val deviceResource: DeviceResource,
        val databaseHelper: HttpDnsDao,
        val dnsServiceClient: DnsServerClient?,
        val statHelper: HttpStatHelper?
) {

    companion object {

        const val ANONYMOUS_AUG = "-1"
        private const val TAG = "DnsUnionLogic"

        /**
         * These states are the first element of dnsIpServiceProceed's result and tell
         * combineLookup to keep the cached list (0), refresh in the background (STATE_ASYNC), or
         * refresh inline and look up again (STATE_SYNC).
         */
        private const val STATE_DEFAULT = 0
        private const val STATE_SYNC = 1
        private const val STATE_ASYNC = 2

        /** The Max fail time **/
        private const val MAX_FAIL_TIME = 1 * 30 * 60 * 1000L
    }

    /**
     * Both helpers share databaseHelper; their memory caches are read and overwritten directly by
     * this class, keyed by host for domain unit sets and by host plus carrier for AddressInfo.
     */
    val dnUnitLogic: DomainUnitLogic = DomainUnitLogic(dnsConfig, deviceResource, databaseHelper, statHelper)
    val dnsIPServiceLogic: DnsIPServiceLogic = DnsIPServiceLogic(dnsConfig, deviceResource, databaseHelper)
    private val logger: Logger by lazy { deviceResource.logger }

    /**
     * 一次请求同时拉取域名单元和 IP 列表
     */
    private fun combineRequest(addressInfo: AddressInfo,
                               sleep: Boolean, refreshSet: Boolean): Pair<DomainUnitEntity, List<IpInfo>>? {
        // Declared var because the response parser below may replace it with a header value, and
        // the parsed IpInfo entries take their carrier from it.
        var localCarrier = deviceResource.deviceInfo.carrierName
        if (sleep) {
            // Fixed one-second pause before the request; the background refresh started by
            // combineLookup passes sleep = true.
            Thread.sleep(1000)
        }

        val host = addressInfo.host
        val path = ServerConstants.HttpDnsPath.GET_SET_AND_IP
        // The check lambda accepts a result only when a domain unit is present and at least one IP
        // line parsed; the parse lambda builds that pair from the raw response.
        val request: DnsServerRequest<Pair<DomainUnitEntity, List<IpInfo>>> = DnsServerRequest<Pair<DomainUnitEntity, List<IpInfo>>>(path, true).apply {
            check { result -> result?.first != null && result.second.isNotEmpty() }
        }.parse { response ->
            val value = response?.header?.get("TAP-GSLB-KEY")
            // wifi 添加上运营商
            if (localCarrier == "wifi" && !value.isNullOrEmpty()) {
                // On wifi the carrier comes from the TAP-GSLB-KEY header and is also written onto
                // addressInfo, which handleIpList later stores and persists.
                localCarrier = value
                addressInfo.carrier = value
            }
            // Success or failure is reported before the body is parsed, so a successful response
            // with an unusable body still counts as a success.
            if (response?.success == true) {
                this.reportDnUnitSuccess(path, addressInfo.host, response.msg)
            } else {
                this.reportDnUnitFail(path, addressInfo.host, response?.msg)
            }
            response?.getBodyText()?.let { bodyResponse ->

                val behaviors = bodyResponse.lines()
                // The filtered list only decides whether the body is empty; the indexing below
                // uses the raw lines, so blank lines keep their positions.
                val lines = behaviors.filterNot { it.isBlank() }
                val result = if (lines.isEmpty()) {
                    logger.d(TAG, "body is empty")
                    null
                } else {
                    val domainUnitEntity: DomainUnitEntity = this.parseDnUnit(addressInfo.host, behaviors[0])
                    behaviors.drop(1).mapNotNull { content ->
                        this.parseIpInfo(host, localCarrier.default(), content, domainUnitEntity.dnUnitSet)
                    }.map {
                        // When domain unit sets are disabled in the config, every parsed address
                        // is tagged with DISABLE_DN_UNITSET_VALUE instead of the returned set.
                        if (!dnsConfig.isEnableDnUnitSet) {
                            it.dnUnitSet = DomainUnitLogic.DISABLE_DN_UNITSET_VALUE
                        }
                        it
                    }.let {
                        Pair(domainUnitEntity, it)
                    }
                }
                result
            } ?: run {
                logger.w(TAG, "response is empty")
                null
            }
        }
        request.param("dn", host.default())
        request.param("region", dnsEnv.region)
        request.param("adg", deviceResource.deviceInfo.adg())
        // The set sent is the locally stored one, or DISABLE_DN_UNITSET_VALUE when nothing is
        // stored for the host.
        val dnUnitSet = dnUnitLogic.getDnUnitLocal(host.default())
        if (dnUnitSet.isNullOrEmpty().not()) {
            request.param("set", dnUnitLogic.getDnUnitLocal(host.default()).toString())
        } else {
            // 磁盘没有值用默认值
            request.param("set", DomainUnitLogic.DISABLE_DN_UNITSET_VALUE)
        }
        request.param("refreshSet", refreshSet.toString())
        // aug is only sent when the config returns a non-empty value.
        val aug = dnsConfig.aug()
        if (aug.isNotEmpty()) {
            request.param("aug", aug)
        }
        // With no dnsServiceClient this yields null without any request being made.
        return dnsServiceClient?.call(request)
    }

    /**
     * 为每一个 ip 地址创建一个 InetAddress
     */
    private fun createAddressSocket(ipInfo: IpInfo): Boolean {
        // Returns true only when the address had to be resolved by name; IPv4 and IPv6 literals
        // are converted without a lookup and return false, which lets the list overload continue.
        try {
            if (ipInfo.ip.isIpv4()) {
                // getByAddress pairs the host name with the raw IPv4 bytes, so no DNS query is
                // made; existing inetAddress and list values are kept and only missing ones are
                // filled.
                val inetAddress = InetAddress.getByAddress(ipInfo.host, ipInfo.ip.textToByteV4())
                if (ipInfo.inetAddress == null) {
                    ipInfo.inetAddress = inetAddress
                }
                val ias = ipInfo.inetAddressList
                if (ias == null) {
                    ipInfo.inetAddressList = CopyOnWriteArrayList<InetAddress>(listOf(inetAddress))
                }
                return false
            }
            if (ipInfo.ip.isValidIpv6()) {
                // For a valid IPv6 literal getByName only parses the text, no lookup is made.
                val inetAddress = InetAddress.getByName(ipInfo.ip)
                if (ipInfo.inetAddress == null) {
                    ipInfo.inetAddress = inetAddress
                }
                val ias = ipInfo.inetAddressList
                if (ias == null) {
                    ipInfo.inetAddressList = CopyOnWriteArrayList<InetAddress>(listOf(inetAddress))
                }
                return false
            }
            // Anything else is resolved as a name through the system resolver, and both fields are
            // overwritten with all returned addresses, the first becoming inetAddress.
            val ins = InetAddress.getAllByName(ipInfo.ip)
            ins?.let {
                if (it.isNotEmpty()) {
                    val lins = it.toList()
                    ipInfo.inetAddress = it.toList().first()
                    ipInfo.inetAddressList = CopyOnWriteArrayList<InetAddress>(lins)
                    return true
                }
            }
        } catch (e: UnknownHostException) {
            // A failed resolution is only logged; the entry keeps any addresses it already had,
            // and filterAddress drops it if it has none.
            logger.e(TAG, "create inetAddress fail ${ipInfo.ip}")
        }
        return false
    }

    /**
     * CAUTIONS：
     * 判断IP 是否过期
     * 判断步骤 -- 对保存在数据库，缓存中的 IP 进行同一的判断封装
     * 判断逻辑 ：
     *      是否是最近访问成功的节点
     *      是否是最近同一端口访问成功的节点
     *      在缓存中是否存在 ：（根据不同情况先判断能否从内存中获取，再判断是否过期 ）
     *      在数据库中是否存在（根据不同情况先判断能否从数据库中获取 ， 再判断是否过期 ）
     */
    private fun dnsIpServiceProceed(dnsIndex: DnsIndex, dnUnitSet: String)
            : Triple<Int, List<IpInfo>, () -> Unit> {
        // Stays 0 when nothing needs refreshing; noticeRunnable is handed back so a background
        // refresh can run it before its request.
        var AUpgradeRefresh = STATE_DEFAULT
        var noticeRunnable: () -> Unit = {}
        val resultAddress = ArrayList<IpInfo>()
        val localCarrier = deviceResource.deviceInfo.carrierName

        //（步骤一）：当前端口存取结果
        val lastAddressInfo = this.getLocalAddressInfo(dnsIndex.host)
                ?: this.defaultAddressInfo(dnsIndex.host, localCarrier)
        // Step one: the last used address wins outright when it matches the current port (80 if
        // the index has none), carrier and set and is not expired, and the one-element list is
        // returned without going through filterAddress.
        lastAddressInfo.latelyIp?.let { lately ->
            if (this.match(lately, dnsIndex.port ?: 80, dnUnitSet, localCarrier)) {
                resultAddress.add(lately)
                if (lately.isExpire.not() && resultAddress.size > 0) {
                    logger.d(TAG, "late Ip cache hit :" + resultAddress)
                    return Triple(0, resultAddress, noticeRunnable)
                }
                // An expired last-used match is discarded here and may still be found again among
                // ipList below.
                resultAddress.clear()
            }
        }

        // IP判断核心逻辑 -- （步骤二）在上次访问端口失败的情况下，尝试其它端口的访问结果能否被重新使用
        val recoveryList = mutableListOf<IpInfo>()
        // match compares ports exactly, so only entries stored with port 0 pass here; each is
        // copied with the current port so it can serve this request.
        for (addressIndex in lastAddressInfo.ipList) {
            if (this.match(addressIndex, 0, dnUnitSet, localCarrier)) {
                val item = IpInfo(addressIndex.host,
                        addressIndex.dnsType,
                        addressIndex.ttl,
                        addressIndex.carrier,
                        addressIndex.ip,
                        dnsIndex.port ?: 80, // reset the port to current port
                        addressIndex.weight,
                        addressIndex.dnUnitSet,
                        addressIndex.failCount,
                        addressIndex.failTime,
                        addressIndex.failMsg,
                        addressIndex.expire,
                        addressIndex.inetAddress,
                        addressIndex.inetAddressList)
                // 找到可复用的IP地址，需要再次确定是否在最近失败的记录中，如果在这进行删除
                recoveryList.add(item)
                for (failIx in lastAddressInfo.ipList) {
                    if (this.matchFail(failIx, addressIndex.ip, dnsIndex.port ?: 80, dnUnitSet, localCarrier)) {
                        recoveryList.remove(item)
                    }
                }
            }
        }
        // 更新域名下的 IP，并写入到数据库
        if (recoveryList.size != 0) {
            // Recovered copies are appended and persisted, and the memory cache for this host and
            // carrier is replaced with the updated AddressInfo.
            lastAddressInfo.ipList.addAll(recoveryList)
            databaseHelper.updateAddressInfos(lastAddressInfo)
            val cacheKey = dnsIPServiceLogic.createCacheKey(lastAddressInfo.host, lastAddressInfo.carrier)
            dnsIPServiceLogic.cache.memory().put(cacheKey, listOf(lastAddressInfo))
        }


        // 如果在可复用的 IP 集合中找到可以使用的 IP 地址，检测是否过期，没有过期则可以直接返回否则（步骤三）
        val ref = lastAddressInfo.ipList
        // Collects every ipList entry matching the current port, expired or not.
        val infos = mutableListOf<IpInfo>()
        ref.forEach {
            if (this.match(it, dnsIndex.port ?: 80, dnUnitSet, localCarrier)) {
                infos.add(it)
            }
        }
        // Despite its name, expiredItems holds the matches that have not expired yet.
        val expiredItems = infos.filter { it.isExpire.not() }
        // 如果可以复用的IP地址存在未过期的地址，则从从集合中进行随机
        val diveLastItem = when {
            expiredItems.isNotEmpty() -> MathUtils.randomByWeight(expiredItems)
                    ?: expiredItems.first()
            infos.isNotEmpty() -> MathUtils.randomByWeight(infos)
                    ?: expiredItems.first()
            else -> null
        }
        diveLastItem?.let {
            resultAddress.add(it)
            for (entry in infos.iterator()) {
                if (it != entry) {
                    resultAddress.add(entry)
                }
            }
        }

        // 此处说明 在 可复用的 IP 集合中 不能找到合适的 IP产生两种情况 ：
        // * 前一次访问端口失败导致，其它端口的访问结果无法被重复使用
        // * 所有的 IP 访问已经过期
        if (resultAddress.isNotEmpty() && expiredItems.isEmpty()) {
            // （步骤四），
            logger.d(TAG, "all match ip expire:" + infos)
            // Every match has expired: they are still returned for this call, but a background
            // refresh is requested.
            AUpgradeRefresh = STATE_ASYNC
            // Entries whose expire time is below now leave ipList and the memory cache at once,
            // while the database write is deferred into noticeRunnable, which runs on the io
            // executor before the refresh request.
            val expiredList = lastAddressInfo.ipList.filter { it.expire < timeMillis() }
            // 清除掉过期的 IP，更新到内存并且更新数据库
            lastAddressInfo.ipList.removeAll(expiredList)
            val cacheKey = dnsIPServiceLogic.createCacheKey(lastAddressInfo.host, lastAddressInfo.carrier)
            dnsIPServiceLogic.cache.memory().put(cacheKey, listOf(lastAddressInfo))
            noticeRunnable = { databaseHelper.updateAddressInfos(lastAddressInfo) }
        }
        // 到此处说明，可能所有的 IP 地址已经被淘汰了。需要重新刷新（步骤五）
        return if (resultAddress.isNotEmpty()) {
            logger.d(TAG, "ip list cache hit :ip info " + resultAddress)
            // filterAddress keeps only entries for which an InetAddress could be built, so a
            // non-empty match list can still come back empty.
            val realResult = this.filterAddress(resultAddress)
            // 无法创建 InetAddress 的地址会被过滤掉，结果可能为空
            if (realResult.isEmpty()) {
                logger.d(TAG, "cname list can not be explained")
            }
            Triple(AUpgradeRefresh, realResult, noticeRunnable)
        } else {
            logger.d(TAG, "ip list cache not hit")
            // No usable match at all: the caller must refresh inline and then run this lookup
            // again.
            AUpgradeRefresh = STATE_SYNC
            Triple(AUpgradeRefresh, emptyList(), noticeRunnable)
        }
    }

    /**
     * Literal IPs are all kept in order; non-IP entries are first narrowed by randomWeight and
     * appended after them, then addresses are built and entries still without an inetAddressList
     * are dropped.
     */
    private fun filterAddress(resultAddress: List<IpInfo>): List<IpInfo> {
        if (resultAddress.isEmpty()) {
            return resultAddress
        }
        val ipv4s = resultAddress.filter { it.ip.isValidIP() }.toMutableList()
        val domains = resultAddress.filterNot { it.ip.isValidIP() }.toMutableList()
        ipv4s.addAll(domains.randomWeight())
        // The list overload stops at the first entry resolved by name, so entries after it survive
        // only if they already carried addresses.
        createAddressSocket(ipv4s)
        val fileterAddresses = ArrayList<IpInfo>()
        for (ipInfo in ipv4s) {
            if (!ipInfo.inetAddressList.isNullOrEmpty()) {
                fileterAddresses.add(ipInfo)
            }
        }
        return fileterAddresses
    }

    // 默认model
    private fun defaultAddressInfo(host: String, carrier: String?): AddressInfo {
        // Fresh HTTP-type AddressInfo for hosts with no stored record; it is not saved here.
        return AddressInfo(host, DnsType.TYPE_HTTP.value(), carrier.default())
    }

    /**
     * 更新域名单元的内存缓存和数据库，返回非空的域名单元
     */
    private fun handleDnUnit(addressInfo: AddressInfo, domainUnitEntity: DomainUnitEntity?): String? {
        // A null entity leaves caches and database untouched and yields null; otherwise the memory
        // entry is removed first and re-added only for a non-blank set, so a blank set from the
        // server clears both memory and the stored set for this host and aug.
        domainUnitEntity?.let {
            val cacheKey = dnUnitLogic.createCacheKey(addressInfo.host)
            dnUnitLogic.cache.memory().also { memory ->
                memory.remove(cacheKey)
                if (!it.dnUnitSet.isNullOrBlank()) {
                    memory.put(cacheKey, listOf(it))
                }
            }

            if (it.dnUnitSet.isNullOrBlank()) {
                databaseHelper.clearDnUnitSet(addressInfo.host, dnsConfig.aug())
            } else {
                databaseHelper.updateDnUnitSet(it)
            }
        }
        return if (domainUnitEntity != null && domainUnitEntity.dnUnitSet.isNullOrBlank().not()) {
            domainUnitEntity.dnUnitSet
        } else {
            null
        }
    }

    /**
     * 用新的 IP 列表替换旧列表，最近失败过且在新列表中的 IP 一并保留
     */
    private fun handleIpList(cacheKey: String, addressInfo: AddressInfo, resultAddressList: List<IpInfo>?): List<IpInfo>? {
        // Null or empty results pass through untouched, so an empty server list never wipes the
        // cached addresses.
        if (resultAddressList == null || resultAddressList.isEmpty()) {
            return resultAddressList
        }
        val recoverIp = ArrayList<IpInfo>()
        val memoryCacheIpInfos = dnsIPServiceLogic.cache.memory().get(cacheKey)
        val memoryAddressInfo = memoryCacheIpInfos.firstOrNull()

        // Memory entries that failed recently and reappear in the new list keep their other fields
        // but take the new expire and weight and are appended beside the fresh entry, so such an
        // ip appears twice in the final list.
        memoryAddressInfo?.ipList?.forEach { ipInfo ->
            if (ipInfo.isFailedRecently()) {// 检测到最近记录中，有失败过的IP，那就将其加入到可恢复列表中
                resultAddressList.forEach { resultItem ->
                    if (resultItem.ip == ipInfo.ip) { // 从内存中取出上次失效的IP地址，恢复之前的过期时间和权重
                        ipInfo.expire = resultItem.expire
                        ipInfo.weight = resultItem.weight
                        recoverIp.add(ipInfo)
                    }
                }
            }
        }
        val finalList = resultAddressList.toMutableList().also {
            it.addAll(recoverIp)
        }

        // 理清内存和数据库中对应的IP地址，避免对应域名下出现重复 io。
        addressInfo.ipList.clear()
        // The same addressInfo object is cleared and refilled, then put in memory and written to
        // the database below, so both hold the identical list; latelyIp is reset so step one of
        // dnsIpServiceProceed cannot pick a stale address.
        addressInfo.ipList.addAll(finalList)
        // 确保 addressInfo 中的 latest 没有脏数据
        addressInfo.latelyIp = null

        // 为保证内存和数据库的同步，在此处对内部和数据库中的IP地址进行更新和减少 IO 处理。
        dnsIPServiceLogic.cache.memory().put(cacheKey, listOf(addressInfo))
        // 将最近访问的接口刷新到数据库中
        databaseHelper.updateAddressInfos(addressInfo)
        // Listeners receive the ip strings of the new server list only; recovered entries add no
        // new ips since they share them.
        logger.d(TAG, "notify ${addressInfo.host} ip list change to client for evict the connection ")
        // 通知 SDK 刷新连接池
        GlobalDnsEventDispatcher.notifyIPListChange(addressInfo.host,
                resultAddressList.map { it.ip }
        )
        return addressInfo.ipList
    }

    /**
     * Uses the stored AddressInfo for the host when present, else a default one with the device
     * carrier; refreshForResult builds its cache key from that object's carrier.
     */
    private fun hostToAddressInfo(host: String): AddressInfo {
        val localCarrier = deviceResource.deviceInfo.carrierName

        return this.getLocalAddressInfo(host)
                ?: defaultAddressInfo(host, localCarrier)
    }

    /**
     * 最近未失败，且端口、运营商、域名单元一致的 IP 才算匹配
     */
    private fun match(it: IpInfo, port: Int, dnUnitSet: String, localCarrier: String?): Boolean {
        // STEP 最近访问失败的 IP 直接过滤
        if (it.isFailedRecently(MAX_FAIL_TIME)) {
            return false
        }

        // Carrier is compared case-insensitively with the device carrier, defaulted when null; an
        // empty requested set or an entry without a set matches anything, else the sets must match
        // ignoring case, e.g. port 443, carrier WIFI against wifi, entry set s1 and requested S1
        // gives true, requested s2 gives false.
        if (port == it.port && it.carrier.equals(localCarrier.default(), true)) {
            return if (dnUnitSet.isNullOrEmpty()) {
                true
            } else {
                if (it.dnUnitSet.isNullOrBlank()) {
                    true
                } else {
                    it.dnUnitSet.default().equals(dnUnitSet, true)
                }
            }

        }
        return false
    }

    /**
     * ip、端口、运营商、域名单元都一致时才算匹配
     */
    private fun matchFail(it: IpInfo, ip: String, port: Int, dnUnitSet: String, localCarrier: String?): Boolean {
        // Same rules as match plus an equal ip, but without the recent-failure check, so any
        // stored entry for that ip and port qualifies.
        return if (ip == it.ip && port == it.port && it.carrier.equals(localCarrier.default(), true)) {
            if (dnUnitSet.isNullOrEmpty()) {
                true
            } else {
                if (it.dnUnitSet.isNullOrBlank()) {
                    true
                } else {
                    it.dnUnitSet.default().equals(dnUnitSet, true)
                }
            }
        } else {
            false
        }
    }

    /**
     * The whole first body line becomes the set value, with aug and adg taken from the current
     * config and device.
     */
    private fun parseDnUnit(host: String, dnUnitLine: String): DomainUnitEntity {
        logger.i(TAG, "requestDnUnitSetThread success. host:$host, dnUnitSet:$dnUnitLine")
        return DomainUnitEntity(dnUnitLine
                , aug = dnsConfig.aug()
                , adg = deviceResource.deviceInfo.adg()
                , host = host)
    }

    private fun parseIpInfo(host: String, carrier: String, dnsLine: String, dnUnitSet: String?): IpInfo? {
        if (dnsLine.isEmpty()) {
            logger.d(TAG, "parseIpInfo empty line.")
            return null
        }
        val trimText = dnsLine.trim { it <= ' ' }
        // line format: IP, ttl(seconds), weight, ...
        val lineParts = trimText.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (lineParts.isEmpty()) {
            return null
        }

        if (lineParts.size < 5) {
            val ipv4Region = lineParts[0]
            if (ipv4Region.isEmpty()) {
                return null
            }
            return IpInfo(host, DnsType.TYPE_HTTP.value(), 3600, carrier, ipv4Region)
        }

        try {
            val ip = lineParts[0]
            // A non-numeric ttl or weight throws, which is logged below and turns the line into
            // null.
            val ttl = lineParts[1].toLong()
            val weight = lineParts[2].toInt()
            val ipInfo = IpInfo(host, DnsType.TYPE_HTTP.value(), ttl, carrier, ip, weight = weight, dnUnitSet = dnUnitSet)
            logger.d(TAG, "parseIpInfo--line:$dnsLine, info:$ipInfo")
            return ipInfo
        } catch (e: Throwable) {
            logger.e(TAG, "parseIpInfo--Exception:", e)
        }

        return null
    }


    /**
     * STEP:
     * * i. 内存中是否存在 ？ 是否过期？ 过期刷新
     * * ii. 数据库中是否存在 ？ 是否过期 ？ 过期刷新
     * * iii. 线上接口，刷新
     */
    fun combineLookup(dnsIndex: DnsIndex): Pair<String, List<IpInfo>> {
        var finalUnitSet: String
        var resultAddress: List<IpInfo>
        // With a stored set the cache is consulted first: STATE_ASYNC returns the current list and
        // refreshes in the background after the deferred database write, STATE_SYNC refreshes
        // inline and repeats the lookup with the same set, and state 0 returns the list as is.
        getDnUnitLocal(dnsIndex.host)?.let {
            logger.i(TAG, "dns unit cache hit " + this + " for " + dnsIndex.host + ", start lookup from cache")
            val proceedResult = dnsIpServiceProceed(dnsIndex, it)
            val result = proceedResult.first
            resultAddress = proceedResult.second
            val notice = proceedResult.third
            when (result) {
                STATE_ASYNC -> {
                    logger.d(TAG, "ip list async refresh")
                    refreshDnUnitAndDnsList(dnsIndex.host, true, false, false, notice)
                }
                STATE_SYNC -> {
                    logger.d(TAG, "ip list refresh now")
                    refreshDnUnitAndDnsList(dnsIndex.host, false, true, true)
                    resultAddress = dnsIpServiceProceed(dnsIndex, it).second
                }
            }
            finalUnitSet = it
        } ?: run {
            // Without a stored set the refresh runs inline, then the set is read again, falling
            // back to an empty string when still absent, and used for the lookup.
            refreshDnUnitAndDnsList(dnsIndex.host, false, true, true)
            logger.i(TAG, "pull dns unit and ip list sync")
            finalUnitSet = getDnUnitLocal(dnsIndex.host) ?: ""
            resultAddress = dnsIpServiceProceed(dnsIndex, finalUnitSet).second
        }
        return Pair(finalUnitSet, resultAddress)
    }

    fun refreshDnUnitAndDnsList(host: String, sleep: Boolean, sync: Boolean, refreshSet: Boolean,
                                actionBefore: () -> Unit = {}): Boolean {
        val addressInfo = this.hostToAddressInfo(host)
        return refreshDnUnitAndDnsList(addressInfo, sleep, sync, refreshSet, actionBefore)
    }

    fun refreshForResult(host: String, sleep: Boolean, refreshSet: Boolean): Pair<String?, List<IpInfo>?>? {
        val addressInfo = this.hostToAddressInfo(host)
        return refreshForResult(addressInfo, sleep, refreshSet)
    }

    fun refreshDnUnitAndDnsList(addressInfo: AddressInfo, sleep: Boolean, sync: Boolean, refreshSet: Boolean
                                , actionBefore: () -> Unit = {}): Boolean {
        // Success means the refresh produced a non-null set and a non-empty list; a refresh
        // skipped because one is already running counts as a failure.
        val runnable: () -> Boolean = {
            val result = refreshForResult(addressInfo, sleep, refreshSet)
            (result?.first != null && result.second.isNullOrEmpty().not())
        }
        // Inline, actionBefore runs first and the outcome is returned; in the background both run
        // on ioExecutor and false is returned at once, whatever the outcome.
        return if (sync) {
            actionBefore.invoke()
            runnable.invoke()
        } else {
            deviceResource.ioExecutor.execute {
                actionBefore.invoke()
                runnable.invoke()
            }
            false
        }
    }

    fun refreshForResult(addressInfo: AddressInfo, sleep: Boolean, refreshSet: Boolean)
            : Pair<String?, List<IpInfo>?>? {
        /**
         * STEP: 合二为一，进行干掉两次的请求
         *  CAUTIONS：如果本次请求的域名会话是同一个[Dn,Carrier] 则直接过滤，不再发起请求。
         *  过程分为三部分： 记录当前请求中的[Dn,Carrier] 进行去重处理;
         *                发起请求;
         */
        val cacheKey = dnsIPServiceLogic.createCacheKey(addressInfo.host, addressInfo.carrier)
        // The key is the host plus the carrier addressInfo holds at this point; a second refresh
        // for the same key while one is running returns null without a request.
        val flyResult = flyingRequest.contains(cacheKey)
        return if (flyResult) {
            // 该 [Dn,Carrier]，已经在运行中，不需要重复请求，直接忽略，等待结果
            null
        } else {
            // 记录标识
            flyingRequest.add(cacheKey)
            // finally releases the key even when the request or cache updates throw, so later
            // refreshes for the key are not blocked.
            try {
            this.combineRequest(addressInfo, sleep, refreshSet)?.let { queryResult ->
                // 处理域名单元的返回结果
                val domainUnitSet = this.handleDnUnit(addressInfo, queryResult.first)
                // 域名单元更新之后，对IP地址进行更新
                val ipInfos = this.handleIpList(cacheKey, addressInfo, queryResult.second)
                // The set is null when the server sent a blank one; the list is whatever
                // handleIpList stored, or passed through when empty.
                Pair(domainUnitSet, ipInfos)
            }
            } finally {
                flyingRequest.remove(cacheKey)
            }
        }
    }

    private fun createAddressSocket(list: List<IpInfo>?) {
        if (list != null) {
            for (ipInfo in list) {
                if (createAddressSocket(ipInfo)) {
                    break
                }
            }
        }
    }

    /** Set to store the cache keys of requests in flight **/
    private val flyingRequest: ConcurrentSkipListSet<String> = ConcurrentSkipListSet()

    /**
     * Both report helpers send the request path as url plus region, adg and aug; nothing is sent
     * when statHelper is null.
     */
    private fun reportDnUnitFail(url: String, host: String, msg: String?) {
        statHelper?.reportHttpDns(false, url, host
                , dnsEnv.region, deviceResource.deviceInfo.adg()
                , dnsConfig.aug(), msg)
    }

    private fun reportDnUnitSuccess(url: String, host: String, msg: String?) {
        statHelper?.reportHttpDns(true, url, host
                , dnsEnv.region, deviceResource.deviceInfo.adg()
                , dnsConfig.aug(), msg)
    }

    /**
     * Thin delegates that let callers reach the set and address stores through this class.
     */
    fun directSave(host: String, dnUnitSet: String, expiredTime: Long, type: String, sync: Boolean) =
        dnUnitLogic.directSave(host, dnUnitSet, expiredTime, type, sync)

    fun  getDnUnitLocal(host: String) =
        dnUnitLogic.getDnUnitLocal(host)

    fun getLocalAddressInfo(host: String) =
        dnsIPServiceLogic.getLocalAddressInfo(host)

}
