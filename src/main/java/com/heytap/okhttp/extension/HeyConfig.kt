/*
 * Holds the settings HeyCenterHelper needs, plus two small option records for the IP switcher and
 * for tracing. Builder starts from defaults: release environment, warning log level, region CN,
 * channel and build number "0", and optional features off. build copies every value into a
 * read-only HeyConfig together with the application context. Builder has only five public setters.
 * Its other fields keep their defaults unless code in the same module assigns them.
 */
package com.heytap.okhttp.extension

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.iinterface.DetectListener
import com.heytap.common.iinterface.IUnexpectedCallback
import com.heytap.httpdns.allnetHttpDns.AllnetDnsConfig
import com.heytap.httpdns.dns.DnsTimeConfig
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import java.util.concurrent.ExecutorService

/** Whether the IP switcher runs, and the cloud config code of its host strategies. */
data class IPv6Config(val useIpv6Switcher: Boolean = false, val ipv6ConfigCode: String = "")

/** Whether requests are traced, and the cloud config code of the trace settings. */
data class AppTraceConfig(val enableTrace: Boolean = false, val traceConfigCode: String = "")

/**
 * What HeyCenterHelper sets up around an OkHttp client: environment, logging, HTTP DNS, the cloud
 * config product and the optional parts (IP switcher, tracing, statistics, network detection).
 */
class HeyConfig private constructor(builder: Builder, val context: Context?) {
    /**
     * Each value is read from the builder once, at construction; changing the builder afterwards
     * does not affect this object.
     */
    val apiEnv: ApiEnv = builder.apiEnv
    val logLevel: LogLevel = builder.logLevel
    val logHook: Logger.ILogHook? = builder.logHook
    val appId: String = builder.appId
    val heyTapId: String? = builder.heyTapId
    val allUseGlsbKey: Boolean = builder.allUseGlsbKey
    val cloudProductId: String = builder.cloudProductId
    val cloudRegion: String = builder.cloudRegion
    val channelId: String = builder.channelId
    val builderNum: String = builder.builderNum
    val httpDnsConfig: HttpDnsConfig = builder.httpDnsConfig
    val extDnsConf: AllnetDnsConfig = builder.extDnsConf
    val dnsTimeConfig: DnsTimeConfig? = builder.dnsTimeConfig
    val iPv6Config: IPv6Config = builder.iPv6Config
    val appTraceConfig: AppTraceConfig = builder.appTraceConfig
    val statConfig: HttpStatConfig = builder.statConfig
    val threadPool: ExecutorService? = builder.threadPool
    val enableNetDetect: Boolean = builder.enableNetDetect
    val detectListener: DetectListener? = builder.detectListener
    val enableCollector: Boolean = builder.enableCollector
    val defUserAgent: String? = builder.defUserAgent
    val unexpectedCallback: IUnexpectedCallback? = builder.unexpectedCallback

    /**
     * Prints only the environment, cloud product, region and DNS config; the hooks, callbacks and
     * context are left out.
     */
    override fun toString(): String =
        "HeyConfig(apiEnv=$apiEnv, cloudProductId=$cloudProductId, cloudRegion=$cloudRegion, httpDnsConfig=$httpDnsConfig)"

    /**
     * A builder can be reused: every build reads its current values into a new HeyConfig.
     */
    class Builder {
        internal var apiEnv = ApiEnv.RELEASE
        internal var logLevel = LogLevel.LEVEL_WARNING
        internal var logHook: Logger.ILogHook? = null
        /**
         * An empty app id by default.
         */
        internal var appId = ""
        internal var heyTapId: String? = null
        internal var allUseGlsbKey = false
        /**
         * Empty by default, so the cloud-config-driven parts stay off until setCloudConfig
         * supplies an id.
         */
        internal var cloudProductId = ""
        internal var cloudRegion = "CN"
        internal var channelId = "0"
        internal var builderNum = "0"
        internal var httpDnsConfig = HttpDnsConfig()
        internal var extDnsConf = AllnetDnsConfig(false, "CN")
        internal var dnsTimeConfig: DnsTimeConfig? = null
        internal var iPv6Config = IPv6Config()
        internal var appTraceConfig = AppTraceConfig()
        internal var statConfig = HttpStatConfig()
        /**
         * Null unless setThreadPool is called.
         */
        internal var threadPool: ExecutorService? = null
        internal var enableNetDetect = false
        internal var detectListener: DetectListener? = null
        internal var enableCollector = false
        internal var defUserAgent: String? = null
        internal var unexpectedCallback: IUnexpectedCallback? = null

        /**
         * Every setter returns the builder through apply, so calls can be chained.
         */
        fun setEnv(env: ApiEnv) = apply { apiEnv = env }

        fun setLogLevel(level: LogLevel) = apply { logLevel = level }

        fun setHttpDns(config: HttpDnsConfig) = apply { httpDnsConfig = config }

        /** The cloud config product; a blank id leaves the cloud-config-driven parts off. */
        fun setCloudConfig(productId: String, region: String) = apply {
            // Not checked here: a blank id is stored as it is.
            cloudProductId = productId
            cloudRegion = region
        }

        fun setThreadPool(pool: ExecutorService) = apply { threadPool = pool }

        /**
         * Stores context.applicationContext rather than the context passed in, so the config does
         * not hold on to an activity or service.
         */
        fun build(context: Context): HeyConfig = HeyConfig(this, context.applicationContext)
    }
}
