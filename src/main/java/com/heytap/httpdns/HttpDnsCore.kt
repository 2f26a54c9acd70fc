/*
 * Connects an HTTP-DNS subsystem to a HeyCenter, and all of that wiring happens in the
 * constructor. The constructor builds the device resources, the server host manager and one DNS
 * server client, which the white-list logic and the combined DNS logic share. When HTTP DNS or
 * allnet DNS is enabled, it also builds the combined, domain-unit and IP-service logic, and
 * registers lookup interceptors and request- and response-header hooks with HeyCenter. Outgoing
 * requests get TAP-SET, version and Route-Data headers. Responses pass TAP-GSLB commands to
 * GslbHandler and store TAP-GSLB-KEY. When both DNS modes are off, the nullable logic fields stay
 * null, and most operations then return false or null.
 */
package com.heytap.httpdns

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import com.heytap.common.HeyUnionCache
import com.heytap.common.bean.DnsType
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.iinterface.IDevice
import com.heytap.common.iinterface.IReqHeaderChain
import com.heytap.common.iinterface.IRspHeaderChain
import com.heytap.common.iinterface.IUrlParse
import com.heytap.common.util.default
import com.heytap.common.util.timeMillis
import com.heytap.httpdns.allnetHttpDns.AllnetDnsConfig
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsLogic
import com.heytap.httpdns.command.GslbHandler
import com.heytap.httpdns.dns.DnsCombineInterceptor
import com.heytap.httpdns.dns.DnsCombineLogic
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.domainUnit.DomainUnitLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerHostGet
import com.heytap.httpdns.serverHost.ServerHostManager
import com.heytap.httpdns.whilteList.DomainWhiteInterceptor
import com.heytap.httpdns.whilteList.DomainWhiteLogic
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.trace.IAppTrace
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ExecutorService

/**
 * Constructing this class registers interceptors and header hooks on heyCenter, so each instance
 * adds its own set.
 */
class HttpDnsCore(
    val heyCenter: HeyCenter,
    private val envVar: EnvironmentVariant,
    private val httpDnsConfig: HttpDnsConfig,
    private val allnetDnsConfig: AllnetDnsConfig,
    val dnsDao: HttpDnsDao,
    val spConfig: SharedPreferences,
    private val appTrace: IAppTrace?,
    private val executorService: ExecutorService?
) : HttpDns {


    val deviceResource: DeviceResource
    /**
     * Declared nullable but always assigned in init, before the DNS server client reads it.
     */
    var hostManager: ServerHostManager? = null
    val whiteDnsLogic: DomainWhiteLogic
    /**
     * Stays null unless enableHttpDns or allnet DNS is on; dnUnitLogic and dnsIPServiceLogic
     * follow the same rule.
     */
    var dnsCombineLogic: DnsCombineLogic? = null
    var dnUnitLogic: DomainUnitLogic? = null
    var dnsIPServiceLogic: DnsIPServiceLogic? = null
    /**
     * Created on first use, which is either a request header build or a response that carries
     * TAP-GSLB.
     */
    val glsbHandler by lazy { GslbHandler(this) }

    init {
        // The IDevice component must already be registered on heyCenter, otherwise the !! throws
        // here.
        val deviceHttp = heyCenter.getComponent(IDevice::class.java)!!
        val httpStatHelper = heyCenter.getComponent(HttpStatHelper::class.java)
        // Uses the shared HeyCenter.IOExcPool when no executor is passed; the allnet init below
        // uses the same fallback.
        val threadPoolExecutor = executorService ?: HeyCenter.IOExcPool
        deviceResource =
            DeviceResource(heyCenter.context, heyCenter.logger, spConfig, deviceHttp, threadPoolExecutor)
        // Must be built before the DNS server client, because DnsServerHostGet.dnsServerHost is
        // given this manager.
        hostManager = ServerHostManager(envVar, httpDnsConfig, deviceResource, dnsDao, httpStatHelper)
        //服务器域名访问
        val dnsServerClient = DnsServerClient(
            envVar,
            deviceResource.logger,
            appTrace,
            DnsServerHostGet.dnsServerHost(envVar, hostManager),
            deviceResource
        )
        //白名单
        whiteDnsLogic =
            DomainWhiteLogic(envVar, httpDnsConfig, deviceResource, dnsDao, dnsServerClient, httpStatHelper)
        //初始内置白名单
        deviceResource.ioExecutor.execute {
            // Runs on the IO executor, so the constructor returns before the built-in white list
            // is applied.
            whiteDnsLogic.setInnerWhiteList(httpDnsConfig.innerWhiteList)
        }
        //添加白名单拦截器
        heyCenter.addLookupInterceptors(DomainWhiteInterceptor(whiteDnsLogic, heyCenter.logger))
        //初始化dns逻辑
        if (httpDnsConfig.enableHttpDns || allnetDnsConfig.enable) {
            // The interceptor receives both enable flags, so one combined logic serves HTTP DNS,
            // allnet DNS or both.
            dnsCombineLogic = DnsCombineLogic(
                envVar,
                httpDnsConfig,
                deviceResource,
                dnsDao,
                dnsServerClient,
                httpStatHelper
            )
            // The allnet region comes from envVar here, while AllnetHttpDnsLogic.init below
            // receives allnetDnsConfig.region.
            AllnetHttpDnsLogic.setRegion(envVar.region)
            heyCenter.addLookupInterceptors(
                DnsCombineInterceptor(
                    dnsCombineLogic!!,
                    heyCenter.logger,
                    httpDnsConfig.enableHttpDns,
                    allnetDnsConfig.enable,
                    allnetDnsConfig.extDnsCallback
                )
            )
            // Created only inside this enabled branch, together with dnsIPServiceLogic.
            dnUnitLogic = DomainUnitLogic(httpDnsConfig, deviceResource, dnsDao, httpStatHelper)
            dnsIPServiceLogic = DnsIPServiceLogic(httpDnsConfig, deviceResource, dnsDao)
        }

        if (allnetDnsConfig.enable) {
            // Runs only when allnet is enabled, after the combined interceptor has been registered
            // above.
            AllnetHttpDnsLogic.init(
                deviceResource.context,
                allnetDnsConfig.region,
                allnetDnsConfig.appId,
                allnetDnsConfig.appSecret,
                executorService ?: HeyCenter.IOExcPool,
                deviceResource
            )
        }
        //添加请求头
        heyCenter.addRequestHeaderHandle(object : IReqHeaderChain {
            // Runs for every request URL HeyCenter builds headers for.
            override fun addRequestHeader(url: String): Map<String, String> {
                return makeSpecialHeaders(url)
            }

        })

        //添加响应头处理拦截器
        heyCenter.addResponseHeaderInterceptors(object : IRspHeaderChain {
            // Gives the response-header lookup function to handleResponseHeader unchanged.
            override fun handleRspHeader(url: String, headerGet: (String) -> String?) {
                handleResponseHeader(url, headerGet)
            }
        })
    }


    //强制本地dns，本地dns的时候不获取dnunit
    private fun isForceLocalDns(host: String): Boolean {
        // Stored per host under a key with the host appended; a missing key means false, so the dn
        // unit header is sent.
        return deviceResource.spConfig.getBoolean("gslb_force_local_dns_$host", false)
    }

    /**
     * Acts only for white-listed hosts whose dn unit is null or blank, and refreshes
     * asynchronously (sync=false) so the caller is not blocked.
     */
    private fun requestDomainUnitWhenMakeHeader(s: String) {
        if (inWhiteList(s)) {
            val dnUnitSet = getDnUnitSet(s)
            if (dnUnitSet.isNullOrBlank()) {
                deviceResource.logger.d("HttpDnsCore", "async refresh dn unit when make special for empty dnunit")
                refreshDnUnitSet(s, false)
            }
        }
    }

    private fun routeDataHeader(): String {
        var routeHeaderData = StringBuilder()
            .append("1").append("\u0001").append(deviceResource.deviceInfo.adg()).append("\u0001")
            .append(httpDnsConfig.appVersion)
            .append("\u0001")
            .append(deviceResource.deviceInfo.model())
            .append("\u0001")
            .append(deviceResource.deviceInfo.brand())
            .append("\u0001")
            .append(httpDnsConfig.region)
            .append("\u0001")
            .append(httpDnsConfig.aug())
            .toString()


        // NO_WRAP keeps the Base64 output on one line, so the header value contains no line
        // breaks.
        routeHeaderData = Base64.encode(routeHeaderData.toByteArray(), Base64.NO_WRAP).toString(Charsets.UTF_8)
        return routeHeaderData
    }

    override fun getMaxRetryTime(host: String): Int {
        return if (httpDnsConfig.enableHttpDns || allnetDnsConfig.enable) {
            val parse = HeyCenter.getService(IUrlParse::class.java)
            //兼容httpdns
            if (httpDnsConfig.enableHttpDns && inWhiteList(host)) {
                1
            } else if (parse?.verifyAsIpAddress(host) == true) {
                //如果是IP地址，不重试
                0
            } else {
                if (allnetDnsConfig.enable) {
                    AllnetHttpDnsLogic.maxRetry()
                } else {
                    0
                }
            }
        } else {
            //没有开启，不重试
            0
        }
    }

    fun handleResponseHeader(url: String, headerGet: (String) -> String?) {
        // The two headers are checked independently; a response may carry either one, both or
        // neither.
        val gslbHeaderValue = headerGet("TAP-GSLB")
        if (gslbHeaderValue != null) {
            // The command is handled asynchronously, so this hook returns without waiting for it.
            glsbHandler.handleCommandAsync(url, gslbHeaderValue)
        }
        val gslbHeaderKeyValue = headerGet("TAP-GSLB-KEY")
        if (gslbHeaderKeyValue != null) {
            deviceResource.saveTapGslbKey(gslbHeaderKeyValue)
        }
    }

    /**
     * Returns an empty map when the URL has no host or an empty host, so no Route-Data header is
     * sent then.
     */
    fun makeSpecialHeaders(url: String): Map<String, String> {
        val parseUrl = Uri.parse(url)
        val host = parseUrl.host ?: return emptyMap()
        if (host.isEmpty()) {
            return emptyMap()
        }
        val headers = mutableMapOf<String, String>()
        if (!isForceLocalDns(host)) {
            // The empty value is set first, so TAP-SET is present even when the dn unit is missing
            // or equals the disable value; force-local hosts get no TAP-SET at all.
            headers["TAP-SET"] = ""
            getDnUnitSet(host)?.takeIf { it != DomainUnitLogic.DISABLE_DN_UNITSET_VALUE }?.let {
                headers["TAP-SET"] = it
            }
        }
        val versionHeader = glsbHandler.getVersionForHeader(host)
        // Added after TAP-SET, so a TAP-SET key in the version headers would replace the value
        // above.
        headers.putAll(versionHeader)
        headers["Route-Data"] = routeDataHeader()
        return headers
    }

    override fun markResponseResult(
        host: String,
        port: Int?,
        connIp: String,
        connectionSucc: Boolean,
        errorMsg: String
    ) {
        // Hosts outside the white list are ignored entirely.
        if (!inWhiteList(host)) {
            return
        }
        // Without a cached entry, a fresh AddressInfo of type HTTP for the current carrier is
        // used.
        val addressInfo = dnsCombineLogic?.getLocalAddressInfo(host)
            ?: AddressInfo(host, DnsType.TYPE_HTTP.value(), deviceResource.deviceInfo.carrierName.default())
        val currNetCarrier = deviceResource.deviceInfo.carrierName
        val dnUnitSet = dnsCombineLogic?.getDnUnitLocal(host).default()
        val ipList = mutableListOf<IpInfo>()
        for (info in addressInfo.ipList) {
            val ipStr = info.inetAddressList?.map { addr -> addr.hostAddress }
            // Keeps an IP only when its carrier string contains the current carrier and its
            // resolved addresses include connIp.
            if (info.carrier.contains(currNetCarrier) && ipStr?.contains(connIp) == true) {
                ipList.add(info)
            }
        }
        //按端口过滤出可能的 ip
        val filterIps = mutableListOf<IpInfo>()
        for (ipInfo in ipList) {
            // A null port matches every port.
            if (port == null || port == ipInfo.port) {
                filterIps.add(ipInfo)
            }
        }

        //更新数据库
        val validIps = mutableListOf<IpInfo>()
        for (ipInfo in filterIps) {
            if (connectionSucc) {
                addressInfo.latelyIp = ipInfo
                // A success is queued for saving only when markSuccess reports a change; failures
                // are always queued.
                val changed = ipInfo.markSuccess()
                if (changed) {
                    validIps.add(ipInfo)
                    deviceResource.logger.d("HttpDnsCore", "mark ip success:$ipInfo")
                }
            } else {
                // Records one failure, with the current time and the error message.
                ipInfo.markFailed(1, timeMillis(), errorMsg)
                deviceResource.logger.i("HttpDnsCore", "mark IP failed:$ipInfo")
                validIps.add(ipInfo)
            }
        }
        // The updated IPs are saved on the caller's thread; the availability check that follows
        // runs on the IO executor.
        dnsDao.updateIpInfo(validIps)
        deviceResource.ioExecutor.execute {
            if (!addressInfo.isAddressAvailable()) {
                if (!connectionSucc) {
                    deviceResource.logger.i(
                        "HttpDnsCore",
                        "refresh dns dnSet $dnUnitSet for has not available ip info"
                    )
                    // Refreshes when dn-unit sets are disabled, or when a dn unit is already known
                    // locally.
                    if (!httpDnsConfig.isEnableDnUnitSet || dnUnitSet.isNotEmpty()) {
                        dnsCombineLogic?.refreshDnUnitAndDnsList(addressInfo, false, false, false)
                    }
                }
            }
        }
    }

    override fun refreshDnUnitSet(
        host: String,
        sync: Boolean
    ): Boolean {
        // Copied to a local value so the null check smart-casts, and the executor task keeps the
        // same instance.
        val dnsCombine = dnsCombineLogic
        if (dnsCombine == null) {
            return false
        }
        // Only the sync path returns the refresh result; the async path always returns false at
        // once.
        if (sync) {
            return dnsCombine.refreshDnUnitAndDnsList(host, sleep = false, sync = true, refreshSet = true)
        }
        deviceResource.ioExecutor.execute {
            dnsCombine.refreshDnUnitAndDnsList(host, sleep = false, sync = true, refreshSet = true)
        }
        return false
    }

    override fun refreshWhiteList(
        force: Boolean,
        sync: Boolean
    ): Boolean {
        // Wrapped in a function so the same logic can run inline or on the executor; a non-forced
        // call refreshes only when the white-list data has expired.
        val refresh = object : () -> Boolean {
            override fun invoke(): Boolean {
                return if (force) {
                    whiteDnsLogic.refreshWhiteList()
                } else {
                    if (whiteDnsLogic.isWhiteDomainDataExpire()) {
                        whiteDnsLogic.refreshWhiteList()
                    } else {
                        false
                    }
                }
            }
        }
        if (sync) {
            return refresh.invoke()
        } else {
            deviceResource.ioExecutor.execute {
                refresh.invoke()
            }
            return false
        }
    }

    override fun reportConnectResult(
        url: String,
        ip: String,
        type: Int,
        tlsSucc: Boolean,
        socketSucc: Boolean,
        error: String
    ) {

        // Only allnet-type results are reported, and only while allnet is enabled; other types are
        // dropped.
        if (type == DnsType.TYPE_HTTP_ALLNET.value()) {
            val connectResult = ConnectResult()
            connectResult.socketSucc = socketSucc
            connectResult.tlsSucc = tlsSucc
            connectResult.msg = error
            if (allnetDnsConfig.enable) {
                AllnetHttpDnsLogic.reportAllnetDnsResult(allnetDnsConfig.extDnsCallback, url, ip, connectResult)
            }
        }
    }

    override fun saveDnUnitSet(
        host: String,
        dnUnitSet: String,
        expiredTime: Long,
        type: String,
        sync: Boolean
    ): Boolean {
        val dnsCombine = dnsCombineLogic
        // The DNS list is refreshed only after directSave succeeds, and with refreshSet false; a
        // null logic gives false.
        if (dnsCombine?.directSave(host, dnUnitSet, expiredTime, type, sync) == true) {
            return dnsCombine.refreshDnUnitAndDnsList(host, sleep = false, sync = true, refreshSet = false)
        }
        return false
    }

    override fun getDnUnitSet(host: String): String? {
        return dnsCombineLogic?.getDnUnitLocal(host)
    }

    override fun inWhiteList(host: String): Boolean {
        return whiteDnsLogic.inDnList(host)
    }

    /**
     * The constructor does not call this; callers invoke it separately to initialise the
     * white-list logic.
     */
    fun init() {
        whiteDnsLogic.init()
    }

    override fun saveWhiteList(host: String) {
        whiteDnsLogic.saveInWhiteList(host)
    }

    override fun updateDnsList(host: String, sync: Boolean): Boolean {
        // The positional arguments are sleep=false, the caller's sync flag and refreshSet=false;
        // with no combined logic it returns false.
        return dnsCombineLogic?.refreshDnUnitAndDnsList(host, false, sync, false) ?: false
    }


    companion object {

        @Volatile
        private var HEADE_CACHE: HeyUnionCache<String>? = null

        /**
         * The executor is used only by the call that creates the cache; later calls ignore their
         * argument.
         */
        fun getCacheInstance(executor: ExecutorService): HeyUnionCache<String>? {
            if (HEADE_CACHE == null) {
                synchronized(HttpDnsCore::class.java) {
                    if (HEADE_CACHE == null) {
                        HEADE_CACHE = HeyUnionCache.instance(executor)
                    }
                }
            }
            return HEADE_CACHE
        }
    }
}
