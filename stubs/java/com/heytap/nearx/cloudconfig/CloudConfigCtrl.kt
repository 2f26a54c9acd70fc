// Stands in for the controller of the vendor's cloud-config SDK (com.heytap.nearx.cloudconfig).
// A product's configs are tables of rows; each config has a code and a version. The controller
// keeps them in SharedPreferences, fetches newer ones from the cloud-config service
// (GET <host>/v2/nearx/configs?productId=..&version=.. answering
// {"productVersion":n,"configs":[{"code":"..","version":n,"rows":[["col1","col2"],..]}]}),
// and serves them through service interfaces whose methods return Observable<List<Entity>>:
// each row becomes an entity whose @FieldIndex fields take the row's columns.
package com.heytap.nearx.cloudconfig

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.api.ConfigParser
import com.heytap.nearx.cloudconfig.api.ExceptionHandler
import com.heytap.nearx.cloudconfig.api.INetworkCallback
import com.heytap.nearx.cloudconfig.api.StatisticHandler
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.cloudconfig.observable.Disposable
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

class CloudConfigCtrl private constructor(builder: Builder, context: Context) {

    private val context: Context = context.applicationContext
    private val productId = builder.productId
    private val env = builder.env
    private val host = builder.areaHost.host(builder.env, builder.buildInfo.region)
    private val logger = Logger(builder.logLevel, "CloudConfig")
    private val httpClient = builder.httpClient
    private val configParser = builder.configParser
    private val statisticHandler = builder.statisticHandler
    private val sampleRatio = builder.sampleRatio
    private val exceptionHandler = builder.exceptionHandler
    private val networkCallback = builder.networkCallback
    private val sp = this.context.getSharedPreferences("nearx_cloudconfig_$productId", Context.MODE_PRIVATE)
    private val configs = ConcurrentHashMap<String, List<List<String>>>()
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<() -> Unit>>()

    init {
        sp.all.forEach { (key, value) ->
            if (key.startsWith(KEY_CONFIG) && value is String) {
                configs[key.removePrefix(KEY_CONFIG)] = parseRows(JSONArray(value))
            }
        }
        checkUpdate()
    }

    /** The product id and the version of its configs held here. */
    fun productVersion(): Pair<String, Int> = productId to sp.getInt(KEY_PRODUCT_VERSION, 0)

    /** Fetches newer configs in the background. */
    fun checkUpdate(): Boolean {
        Scheduler.io().execute { fetch() }
        return true
    }

    /** The service announced product version [version]: fetch when it is newer than the one held. */
    fun notifyProductUpdated(version: Int) {
        if (version > productVersion().second) {
            checkUpdate()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T {
        val code = configParser?.configInfo(service)?.first?.takeIf { it.isNotEmpty() } ?: service.simpleName
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            if (method.declaringClass == Any::class.java) {
                return@newProxyInstance method.invoke(this, *(args ?: arrayOf()))
            }
            val listType = (method.genericReturnType as ParameterizedType).actualTypeArguments[0]
            val entityType = (listType as ParameterizedType).actualTypeArguments[0]
            entities(code, entityType as Class<*>, null)
        } as T
    }

    /** The entries of config [configCode], for callers without a service interface. */
    fun from(configCode: String): Query = Query(configCode)

    inner class Query internal constructor(private val code: String) {
        private var default: List<Any?>? = null

        fun defaultValue(value: List<Any?>): Query = apply { default = value }

        @Suppress("UNCHECKED_CAST")
        fun <E> observableList(entityClass: Class<E>): Observable<List<E>> =
            entities(code, entityClass, default) as Observable<List<E>>
    }

    /** Emits the entities of [code] now (when held) and after each update. */
    private fun entities(code: String, entityClass: Class<*>, default: List<Any?>?): Observable<List<Any?>> =
        Observable.create { emit ->
            val send = {
                val rows = configs[code]
                when {
                    rows != null -> emit(rows.map { toEntity(it, entityClass) })
                    default != null -> emit(default)
                }
            }
            listeners.getOrPut(code) { CopyOnWriteArrayList() }.add(send)
            send()
            object : Disposable {
                private var disposed = false

                override fun dispose() {
                    disposed = true
                    listeners[code]?.remove(send)
                }

                override fun isDisposed(): Boolean = disposed
            }
        }

    private fun fetch() {
        if (networkCallback?.isNetworkAvailable() == false) return
        try {
            val request = IRequest(
                "$host/v2/nearx/configs",
                emptyMap(),
                mapOf("productId" to productId, "version" to productVersion().second.toString())
            )
            val response = httpClient.sendRequest(request)
            if (!response.isSuccess) {
                logger.w("CloudConfig", "check update of $productId failed: ${response.code}")
                return
            }
            val json = JSONObject(response.body()?.toString(Charsets.UTF_8) ?: return)
            val version = json.optInt("productVersion")
            if (version <= productVersion().second) return
            val editor = sp.edit().putInt(KEY_PRODUCT_VERSION, version)
            val list = json.optJSONArray("configs") ?: JSONArray()
            val updated = (0 until list.length()).map { list.getJSONObject(it) }.map { config ->
                val code = config.getString("code")
                val rows = config.optJSONArray("rows") ?: JSONArray()
                editor.putString(KEY_CONFIG + code, rows.toString())
                configs[code] = parseRows(rows)
                code
            }
            editor.apply()
            logger.d("CloudConfig", "product $productId updated to $version: $updated")
            if (Random.nextInt(100) < sampleRatio) {
                statisticHandler?.recordCustomEvent(context, 20246, "10010", "10011",
                    mapOf("productId" to productId, "version" to version.toString()))
            }
            updated.forEach { code -> listeners[code]?.forEach { it() } }
        } catch (e: Exception) {
            logger.w("CloudConfig", "check update of $productId failed", e)
            exceptionHandler?.onUnexpectedException(e.message ?: "", e)
        }
    }

    private fun parseRows(rows: JSONArray): List<List<String>> = (0 until rows.length()).map { i ->
        val row = rows.getJSONArray(i)
        (0 until row.length()).map { row.getString(it) }
    }

    private fun toEntity(row: List<String>, entityClass: Class<*>): Any? {
        if (entityClass == String::class.java) return row.firstOrNull()
        val entity = entityClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        entityClass.declaredFields.forEach { field ->
            val text = field.getAnnotation(FieldIndex::class.java)?.let { row.getOrNull(it.index - 1) } ?: return@forEach
            val value: Any? = when (field.type) {
                String::class.java -> text
                Int::class.javaPrimitiveType -> text.toIntOrNull()
                Long::class.javaPrimitiveType -> text.toLongOrNull()
                Boolean::class.javaPrimitiveType -> text.toBoolean()
                Float::class.javaPrimitiveType -> text.toFloatOrNull()
                Double::class.javaPrimitiveType -> text.toDoubleOrNull()
                else -> null
            }
            if (value != null) {
                field.isAccessible = true
                field.set(entity, value)
            }
        }
        return entity
    }

    class Builder {
        internal var productId = ""
        internal var env = Env.RELEASE
        internal var areaHost = DynamicAreaHost()
        internal var logLevel = LogLevel.LEVEL_WARNING
        internal var buildInfo = ApkBuildInfo()
        internal var statisticHandler: StatisticHandler? = null
        internal var sampleRatio = 100
        internal var exceptionHandler: ExceptionHandler? = null
        internal var httpClient: ICloudHttpClient = DEFAULT_CLIENT
        internal var networkCallback: INetworkCallback? = null
        internal var configParser: ConfigParser? = null

        fun productId(productId: String) = apply { this.productId = productId }

        fun areaHost(areaHost: DynamicAreaHost) = apply { this.areaHost = areaHost }

        fun apiEnv(env: Env) = apply { this.env = env }

        fun logLevel(level: LogLevel) = apply { logLevel = level }

        fun setBuildInfo(info: ApkBuildInfo) = apply { buildInfo = info }

        fun statisticHandler(handler: StatisticHandler, sampleRatio: Int = 100) = apply {
            statisticHandler = handler
            this.sampleRatio = sampleRatio
        }

        fun exceptionHandler(handler: ExceptionHandler) = apply { exceptionHandler = handler }

        fun setHttpClient(client: ICloudHttpClient) = apply { httpClient = client }

        fun networkCallback(callback: INetworkCallback) = apply { networkCallback = callback }

        /** The parser gives the config code of each service interface. */
        fun defaultConfigs(parser: ConfigParser, vararg services: Class<*>) = apply { configParser = parser }

        fun build(context: Context): CloudConfigCtrl {
            require(productId.isNotBlank()) { "ensure you have set correct product id before use configs!" }
            return CloudConfigCtrl(this, context)
        }
    }

    companion object {
        private const val KEY_PRODUCT_VERSION = "product_version"
        private const val KEY_CONFIG = "config_"

        /** A plain OkHttp GET. */
        private val DEFAULT_CLIENT = object : ICloudHttpClient {
            private val client by lazy { OkHttpClient() }

            override fun sendRequest(request: IRequest): IResponse {
                val url = HttpUrl.get(request.url).newBuilder()
                request.params.forEach { (k, v) -> url.addQueryParameter(k, v) }
                val builder = Request.Builder().url(url.build())
                request.header.forEach { (k, v) -> builder.header(k, v) }
                client.newCall(builder.build()).execute().use { response ->
                    val body = response.body()?.bytes()
                    val headers = response.headers().names().associateWith { response.header(it) ?: "" }
                    return IResponse(response.code(), response.message(), headers, { body }, { body?.size?.toLong() }, request.configs)
                }
            }
        }
    }
}
