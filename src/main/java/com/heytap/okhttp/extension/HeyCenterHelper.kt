/*
 * Attaches a HeyCenter to an OkHttp client builder and connects its cloud-configured features.
 * build installs the DNS and network-interceptor stubs, registers global services and per-center
 * components, and starts HTTP DNS. It then hands a background task to the thread pool. That task
 * calls getCloudConfig, which uses getCloudConfigBuilder to create a CloudConfigCtrl only when a
 * cloud product id is set, and adds header hooks that exchange config versions with servers. The
 * resulting controller is then given to the IPv6 switcher, trace settings, network detector and
 * the per-product caches for connection, timeout, QUIC, GSLB, retry and Hubble config.
 */
package com.heytap.okhttp.extension

import android.content.Context
import android.content.SharedPreferences

import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.clientid.OpenIdHelper
import com.heytap.common.iinterface.DetectListener
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.iinterface.IDevice
import com.heytap.common.iinterface.IReqHeaderChain
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.iinterface.IRspHeaderChain
import com.heytap.common.iinterface.IUnexpectedCallback
import com.heytap.common.iinterface.IUrlParse
import com.heytap.common.iinterface.setDefaultUserAgent
import com.heytap.common.iinterface.setUnexpectedCallback
import com.heytap.common.manager.ApkInfo
import com.heytap.common.manager.DeviceInfo
import com.heytap.common.manager.ProcessProperties
import com.heytap.common.util.NetAccessPermission
import com.heytap.common.util.default
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.isDebug
import com.heytap.ipswitcher.IPSwitcher
import com.heytap.ipswitcher.config.HostService
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.DynamicAreaHost
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.api.ConfigParser
import com.heytap.nearx.cloudconfig.api.ExceptionHandler
import com.heytap.nearx.cloudconfig.api.StatisticHandler
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.TrackException
import com.heytap.okhttp.TraceSettingCache
import com.heytap.okhttp.extension.connection.ConnectionConfigLogic
import com.heytap.okhttp.extension.connection.ConnectionLogicCache
import com.heytap.okhttp.extension.connection.IConnectionUpdate
import com.heytap.okhttp.extension.gslbconfig.GslbLogicCache
import com.heytap.okhttp.extension.gslbconfig.GslbUpdate
import com.heytap.okhttp.extension.hubble.cloudconfig.HubbleConfigLogic
import com.heytap.okhttp.extension.hubble.cloudconfig.HubbleConfigService
import com.heytap.okhttp.extension.hubble.cloudconfig.HubbleLogicCache
import com.heytap.okhttp.extension.quicconfig.IQuicConfigUpdate
import com.heytap.okhttp.extension.quicconfig.QuicConfigLogic
import com.heytap.okhttp.extension.quicconfig.QuicConfigLogicCache
import com.heytap.okhttp.extension.request.OKHttpRequestHandler
import com.heytap.okhttp.extension.retry.RetryLogic
import com.heytap.okhttp.extension.retry.RetryLogicCache
import com.heytap.okhttp.extension.retry.RetryUpdate
import com.heytap.okhttp.extension.timeouts.ITimeoutsUpdate
import com.heytap.okhttp.extension.timeouts.TimeoutsLogic
import com.heytap.okhttp.extension.timeouts.TimeoutsLogicCache
import com.heytap.okhttp.extension.util.HttpDetector
import com.heytap.okhttp.extension.util.HttpUrlParse
import com.heytap.okhttp.trace.AppTraceInterceptor
import com.heytap.okhttp.trace.SettingUpdate
import com.heytap.trace.AppTraceImpl

import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.internal.Version

object HeyCenterHelper {

    /**
     * Config codes that the parser in getCloudConfig returns for the retry, GSLB and Hubble
     * services. The other services use literal codes or codes taken from HeyConfig.
     */
    private const val GSLB = "GSLB"
    private const val RETRY_URL = "RetryUrl"
    private const val HUBBLE_CONFIG = "HubbleConfig"

    /**
     * Returns null when cloudProductId is blank, because no builder is made then and no header
     * hooks are installed. Otherwise it builds the controller and adds one response-header hook
     * and one request-header hook, both bound to that controller.
     */
    fun getCloudConfig(
        serviceCenter: HeyCenter,
        heyConfig: HeyConfig
    ): CloudConfigCtrl? {
        val iPv6Config = heyConfig.iPv6Config
        val appTraceConfig = heyConfig.appTraceConfig
        val statConfig = heyConfig.statConfig
        val apiEnv = heyConfig.apiEnv
        val cloudProductId = heyConfig.cloudProductId
        val cloudRegion = heyConfig.cloudRegion
        val logLevel = heyConfig.logLevel
        val channelId = heyConfig.channelId
        val buildNum = heyConfig.builderNum
        val context = serviceCenter.context
        var ctrl: CloudConfigCtrl? = null
        if (cloudProductId.isNotBlank()) {
            val builder =
                getCloudConfigBuilder(
                    cloudProductId,
                    cloudRegion,
                    apiEnv,
                    channelId,
                    buildNum,
                    logLevel,
                    serviceCenter,
                    statConfig
                )
            // Maps each service class to its config code, paired with -1. A class matching none of
            // the branches falls to the else branch. The varargs after the parser list the service
            // classes passed to defaultConfigs.
            builder.defaultConfigs(object : ConfigParser {
                override fun configInfo(service: Class<*>): Pair<String, Int> {
                    return when (service) {
                        HostService::class.java -> {
                            iPv6Config.ipv6ConfigCode to -1
                        }
                        SettingUpdate::class.java -> {
                            appTraceConfig.traceConfigCode to -1
                        }
                        RetryUpdate::class.java -> {
                            RETRY_URL to -1
                        }
                        GslbUpdate::class.java -> {
                            GSLB to -1
                        }
                        ITimeoutsUpdate::class.java -> {
                            "CallTimeoutsConfig" to -1
                        }
                        IConnectionUpdate::class.java -> {
                            "ConnectionsConfig" to -1
                        }
                        IQuicConfigUpdate::class.java -> {
                            "QuicConfig" to -1
                        }
                        HubbleConfigService::class.java -> {
                            HUBBLE_CONFIG to -1
                        }
                        else -> {
                            "" to -1
                        }
                    }
                }
            },
                HostService::class.java,
                SettingUpdate::class.java,
                RetryUpdate::class.java,
                GslbUpdate::class.java,
                ITimeoutsUpdate::class.java,
                IConnectionUpdate::class.java,
                IQuicConfigUpdate::class.java
            )
            // Both hooks below exist only when this call produced a controller.
            ctrl = builder.build(context)
        }
        if (ctrl != null) {
            // Lets a server announce a newer config version. For example, the header "abc:12"
            // splits into ["abc","12"], and if cloudProductId is "abc" the controller is told
            // about version 12. Headers with one part are ignored, parts after the second are
            // ignored, and a non-numeric version goes through default() instead of throwing.
            serviceCenter.addResponseHeaderInterceptors(object : IRspHeaderChain {
                override fun handleRspHeader(url: String, headerGet: (String) -> String?) {
                    // header value has the form "productId:version"
                    val tapVerHeader: String? = headerGet.invoke("TAP-APP-CONF-VER")
                    if (tapVerHeader != null) {
                        val result = tapVerHeader.split(":")
                        if (result.size >= 2) {
                            val productKeyEntry = result.first().toString()
                            val productVersionEntry = result[1].toIntOrNull().default()
                            if (productKeyEntry == cloudProductId) {
                                ctrl.notifyProductUpdated(productVersionEntry)
                            }
                        }
                    }
                }
            })

            serviceCenter.addRequestHeaderHandle(object : IReqHeaderChain {
                override fun addRequestHeader(url: String): Map<String, String> {
                    // Sends the controller's current product id and version on every request, in
                    // the same "id:version" form the response hook parses. For example, ("abc",
                    // 12) becomes "abc:12". The client's OkHttp user agent goes in a second
                    // header.
                    val productPair = ctrl.productVersion()
                    val configVersionHeader =
                        (productPair.first + ":" + productPair.second.toInt()).default()
                    return mapOf(
                        "TAP-APP-CONF-VER" to configVersionHeader,
                        "GSLB-OKHTTP" to Version.userAgent()
                    )
                }
            })
        }
        return ctrl
    }

    /**
     * The request handler is looked up from HeyCenter's global services. build registers
     * OKHttpRequestHandler before it schedules the task that reaches this method, so that
     * registration has to stay ahead of it.
     */
    private fun getCloudConfigBuilder(
        cloudProductId: String, cloudRegion: String, apiEnv: ApiEnv,
        channelId: String, buildNo: String, logLevel: LogLevel, serviceCenter: HeyCenter,
        statConfig: HttpStatConfig
    ): CloudConfigCtrl.Builder {
        val requestHandler = HeyCenter.getService(IRequestHandler::class.java) as IRequestHandler
        // Sends cloud-config fetches through the same request handler the rest of the library
        // uses.
        val client = object : ICloudHttpClient {
            override fun sendRequest(request: IRequest): IResponse {
                return requestHandler.doRequest(request)
            }
        }
        // A debug ApiEnv selects the cloud-config test environment, and any other value selects
        // release.
        val cloudConfigBuilder = CloudConfigCtrl.Builder()
            .productId(cloudProductId)
            .areaHost(DynamicAreaHost())
            .apiEnv(if (apiEnv.isDebug) Env.TEST else Env.RELEASE)
            .logLevel(logLevel)
            .setBuildInfo(ApkBuildInfo(channelId, buildNo, cloudRegion))
            .statisticHandler(
                object : StatisticHandler {
                    override fun recordCustomEvent(
                        context: Context,
                        type: Int,
                        categoryId: String,
                        eventId: String,
                        map: Map<String, String>
                    ) {
                        // When the stat config has no statisticCaller, the event is dropped.
                        statConfig.statisticCaller?.recordCustomEvent(
                            context,
                            type,
                            categoryId,
                            eventId,
                            map
                        )
                    }
                },
                sampleRatio = statConfig.sampleRatio
            )
            .exceptionHandler(object : ExceptionHandler {
                override fun onUnexpectedException(msg: String, throwable: Throwable) {
                    // Forwards to whatever IUnexpectedCallback component the service center holds
                    // at the time of the exception. With none registered, the exception is only
                    // passed through the null-safe call and goes nowhere.
                    val callback = serviceCenter.getComponent(IUnexpectedCallback::class.java)
                    callback?.onUnexpectedException(msg, throwable)
                }
            })
            .setHttpClient(client)
            .networkCallback(CloudConfigBuilderNetworkCallback())
        return cloudConfigBuilder
    }

    /**
     * A null config yields null without touching the builder. A config without a context fails the
     * require with IllegalArgumentException.
     */
    fun build(builder: OkHttpClient.Builder, config: HeyConfig?): HeyCenter? {
        if (config == null) {
            return null
        }
        require(config.context != null) { "ensure you have set correct application Context !!" }

        // The optional log hook is attached before anything logs, so it sees every message from
        // this setup.
        val logger = Logger(config.logLevel)
        config.logHook?.let {
            logger.setLogHook(it)
        }

        val serviceCenter = HeyCenter(config.context, logger)
        // Plain OkHttp has no hook for a HeyCenter, so its lookup and header steps go on the builder.
        builder.dns(DnsStub.newInstance(Dns.SYSTEM, serviceCenter))
        // Together with the DNS stub, this binds the new service center into the builder's lookup
        // and network-interceptor steps.
        builder.addNetworkInterceptor(SpecialCallServerStub(serviceCenter))
        logger.d("HeyTap init", "config is $config")
        // HeyCenter.addService is called on the type, while regComponent is called on this
        // serviceCenter. The services added here are therefore shared, and the components belong
        // to this center only.
        HeyCenter.addService(IUrlParse::class.java, HttpUrlParse())
        HeyCenter.addService(
            IRequestHandler::class.java,
            OKHttpRequestHandler(config.dnsTimeConfig)
        )

        // The preferences are shared by DeviceInfo, HttpStatHelper and HttpDnsCore. If opening
        // them throws, the error is logged and build returns null, even though the stubs were
        // already added to the builder.
        var sp: SharedPreferences? = null
        val processProperties = ProcessProperties(config.context, logger, config.appId)
        try {
            sp = config.context.getSharedPreferences(processProperties.prefName, Context.MODE_PRIVATE)
        } catch (e: Throwable) {
            logger.e("HeyTap init", e.message.default())
            return null
        }

        HeyCenter.addService(
            IApkInfo::class.java, ApkInfo(config.context, logger)
        )

        val deviceInfo = DeviceInfo(
            config.context, logger, config.heyTapId.default(), config.allUseGlsbKey, sp
        )
        serviceCenter.regComponent(IDevice::class.java, deviceInfo)

        // An empty appId is used unchanged, and any other appId gets an underscore prefix. For
        // example, "news" becomes "_news".
        val dbName = if (config.appId.isEmpty()) config.appId else "_${config.appId}"
        val httpDnsDao = HttpDnsDao.getDataBase(
            config.context, serviceCenter.logger, processProperties.getProcessFlag(), dbName
        )

        // The stat helper is registered only when statistics are enabled, so lookups of
        // HttpStatHelper may find nothing.
        if (config.statConfig.enable) {
            val statHelper = HttpStatHelper(
                serviceCenter, config.statConfig, sp, deviceInfo
            )
            serviceCenter.regComponent(HttpStatHelper::class.java, statHelper)
        }

        // A caller-supplied pool takes precedence over HeyCenter's shared IO pool for both
        // background tasks below.
        val threadPool = config.threadPool ?: HeyCenter.ioExcPool

        // The switcher is always created, but it joins the interceptors only when the IPv6
        // switcher is enabled. Its attach call happens later in the background task, once the
        // controller exists.
        val switcher = IPSwitcher.create()
        if (config.iPv6Config.useIpv6Switcher) {
            switcher.addInterceptor(serviceCenter)
        }

        // Holds an AppTraceImpl only when tracing is enabled, and null otherwise. The same value
        // is passed to HttpDnsCore below.
        val settingStore = let {
            if (config.appTraceConfig.enableTrace) {
                val ownSettingStore =
                    TraceSettingCache.get(config.cloudProductId, logger)
                AppTraceImpl(ownSettingStore)
            } else {
                null
            }
        }

        // Existing AppTraceInterceptors are removed first, so building again with the same OkHttp
        // builder leaves exactly one of them instead of stacking copies.
        settingStore?.let {
            val iterator = builder.interceptors().iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next is AppTraceInterceptor)
                    iterator.remove()
            }
            builder.addInterceptor(AppTraceInterceptor(logger, settingStore))
        }

        // HTTP DNS is set up when either plain HTTP DNS or the external DNS config is enabled. The
        // core is registered at once, while its init runs later on the pool.
        if (config.httpDnsConfig.enableHttpDns || config.extDnsConf.enable) {
            val variant =
                EnvironmentVariant(config.apiEnv, config.httpDnsConfig.regionUpper)
            val httpDnsCore = HttpDnsCore(
                serviceCenter,
                variant,
                config.httpDnsConfig,
                config.extDnsConf,
                httpDnsDao,
                sp,
                settingStore,
                threadPool
            )
            // init runs only when network access is permitted. OpenIdHelper.init runs inside this
            // task, so it is skipped entirely when neither DNS option is enabled.
            threadPool.execute {
                if (NetAccessPermission.hasAccessNetPermission()) {
                    httpDnsCore.init()
                }
                OpenIdHelper.init(config.context, logger)
            }
            serviceCenter.regComponent(HttpDns::class.java, httpDnsCore)
        }

        // Everything in this task happens after build may already have returned. Callers can
        // therefore find these components missing for a while.
        threadPool.execute {
            // The name is set on a pool thread and stays with that thread for later tasks it runs.
            Thread.currentThread().name = "HeyCenterHelper"

            val cloudConfigCtrl = getCloudConfig(serviceCenter, config)

            val productId = config.cloudProductId
            // These branches dereference the controller with !!, so they need a non-blank
            // cloudProductId. getCloudConfig returns null otherwise.
            if (config.iPv6Config.useIpv6Switcher) {
                switcher.attach(cloudConfigCtrl!!, serviceCenter, productId)
            }
            if (config.appTraceConfig.enableTrace) {
                val ownSetting =
                    TraceSettingCache.get(productId, logger)
                ownSetting.setCloudControl(cloudConfigCtrl!!)
            }

            val enableNetDetect = config.enableNetDetect
            if (enableNetDetect) {
                // Any failure while creating the detector is swallowed. The detect listener is
                // registered only when the detector was registered first.
                try {
                    val detector =
                        HttpDetector.create(
                            config.context,
                            productId,
                            cloudConfigCtrl!!
                        )
                    serviceCenter.regComponent(NetworkDetectorManager::class.java, detector)
                    if (config.detectListener != null)
                        serviceCenter.regComponent(DetectListener::class.java, config.detectListener!!)
                } catch (t: Throwable) {
                }
            }

            // The connection, timeout and QUIC caches are each fetched per product id and
            // registered as global services before receiving the controller.
            if (productId.isNotBlank() && cloudConfigCtrl != null) {
                val connectionLogicCache = ConnectionLogicCache.get(productId)
                HeyCenter.addService(ConnectionConfigLogic::class.java, connectionLogicCache)
                connectionLogicCache.setCloudConfigCtrl(cloudConfigCtrl, config, logger)
            }

            if (productId.isNotBlank() && cloudConfigCtrl != null) {
                val timeoutsCache = TimeoutsLogicCache.get(productId)
                HeyCenter.addService(TimeoutsLogic::class.java, timeoutsCache)
                timeoutsCache.setCloudConfigCtrl(cloudConfigCtrl, config, logger)
            }

            if (productId.isNotBlank() && cloudConfigCtrl != null) {
                val quicCache = QuicConfigLogicCache.get(productId)
                HeyCenter.addService(QuicConfigLogic::class.java, quicCache)
                quicCache.setCloudConfigCtrl(cloudConfigCtrl, config.context, logger)
            }

            // The GSLB cache receives the controller but is not registered as a service or
            // component here.
            if (productId.isNotBlank()) {
                val gsLogicCache = GslbLogicCache.get(productId)
                gsLogicCache.setCloudConfigCtrl(cloudConfigCtrl!!, serviceCenter)
            }

            // The retry and Hubble caches are registered as components of this service center, not
            // as global services.
            if (productId.isNotBlank()) {
                val cache = RetryLogicCache.get(productId)
                serviceCenter.regComponent(RetryLogic::class.java, cache)
                cache.setCloudConfigCtrl(cloudConfigCtrl!!)
            }

            if (productId.isNotBlank() && cloudConfigCtrl != null) {
                val cache = HubbleLogicCache.get(productId)
                serviceCenter.regComponent(HubbleConfigLogic::class.java, cache)
                cache.setCloudConfigCtrl(cloudConfigCtrl, serviceCenter)
            }

            // Exception collection is started only on request and uses HttpStatHelper's APP_CODE.
            if (config.enableCollector) {
                TrackException.initExceptionProcess(config.context, HttpStatHelper.APP_CODE)
            }
        }

        // A null or empty defUserAgent falls back to OkHttp's own user-agent string.
        if (config.defUserAgent.isNullOrEmpty()) {
            serviceCenter.setDefaultUserAgent(Version.userAgent())
        } else {
            serviceCenter.setDefaultUserAgent(config.defUserAgent!!)
        }
        if (null != config.unexpectedCallback) {
            serviceCenter.setUnexpectedCallback(config.unexpectedCallback!!)
        }
        // The DNS core, stat helper and device info are already registered at this point.
        // Cloud-config-driven components appear once the background task finishes.
        return serviceCenter
    }
}
