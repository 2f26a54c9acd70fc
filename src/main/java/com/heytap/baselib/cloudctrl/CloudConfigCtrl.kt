/*
 * Central controller for cloud-delivered configuration of one product. The Builder reuses a live
 * instance from ccMap or creates a new one. Construction starts asynchronous validation of local
 * configs, and the callback builds entity providers and then runs a rate-limited update check.
 * Callers get dynamic proxies for service interfaces through create or load; each proxy method is
 * parsed once into a ServiceMethod and answered from the EntityProvider cached for its module id.
 * When DataSourceManager reports a loaded config item, onConfigItemLoaded refreshes the provider
 * and fires the pending service and method observables for that module.
 */
package com.heytap.baselib.cloudctrl

import android.content.Context
import android.content.SharedPreferences

import com.heytap.baselib.cloudctrl.api.EntityAdapter
import com.heytap.baselib.cloudctrl.api.EntityConverter
import com.heytap.baselib.cloudctrl.api.EntityProvider
import com.heytap.baselib.cloudctrl.api.ExceptionHandler
import com.heytap.baselib.cloudctrl.api.ModuleParser
import com.heytap.baselib.cloudctrl.api.ModuleParserFactory
import com.heytap.baselib.cloudctrl.api.StatisticHandler
import com.heytap.baselib.cloudctrl.bean.CoreEntity
import com.heytap.baselib.cloudctrl.bean.MethodData
import com.heytap.baselib.cloudctrl.bean.UpdateConfigItem
import com.heytap.baselib.cloudctrl.database.AreaCode
import com.heytap.baselib.cloudctrl.database.DataSourceManager
import com.heytap.baselib.cloudctrl.database.ICloudConfigCtrl
import com.heytap.baselib.cloudctrl.database.cloudConfigUrl
import com.heytap.baselib.cloudctrl.database.genMD5
import com.heytap.baselib.cloudctrl.device.ApkBuildInfo
import com.heytap.baselib.cloudctrl.device.DeviceInfo
import com.heytap.baselib.cloudctrl.device.MatchConditions
import com.heytap.baselib.cloudctrl.impl.EntitiesAdapterImpl
import com.heytap.baselib.cloudctrl.impl.EntityConverterImpl
import com.heytap.baselib.cloudctrl.impl.EntityFileProvider
import com.heytap.baselib.cloudctrl.impl.FileServiceImpl
import com.heytap.baselib.cloudctrl.interface_.ExceptionHandler as LegacyExceptionHandler
import com.heytap.baselib.cloudctrl.interface_.ModuleParser as LegacyModuleParser
import com.heytap.baselib.cloudctrl.interface_.StatisticHandler as LegacyStatisticHandler
import com.heytap.baselib.cloudctrl.observable.Observable
import com.heytap.baselib.cloudctrl.observable.OnSubscribe
import com.heytap.baselib.cloudctrl.util.ProcessProperties
import com.heytap.baselib.cloudctrl.util.md5
import com.heytap.baselib.cloudctrl.util.validateServiceInterface
import com.heytap.baselib.net.ICloudHttpClient
import com.heytap.common.LogLevel
import com.heytap.common.Logger

import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.Locale
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.max
import kotlin.math.min

/**
 * statisticHandler and exceptionHandler are mutable lists because Builder.build appends new
 * handlers to an instance it reuses; the other settings stay fixed once created.
 */
class CloudConfigCtrl private constructor(
    private val context: Context,
    private val apiEnv: Env,
    private val logger: Logger,
    private val statisticHandler: MutableList<StatisticHandler>,
    private val statisticRatio: Int,
    private val exceptionHandler: MutableList<ExceptionHandler>,
    private val httpClient: ICloudHttpClient,
    private val providerFactory: EntityProvider.Factory<*>,
    private val entityConverterFactory: EntityConverter.Factory,
    private val adapterFactories: List<EntityAdapter.Factory>,
    private val defaultModule: List<Class<*>>,
    private val moduleParserFactory: ModuleParserFactory,
    private val productId: Long,
    configRootDir: String,
    configUpdateUrl: String,
    matchConditions: MatchConditions
) : ICloudConfigCtrl, CCfit {

    companion object {
        /*
        用户检查更新最小间隔 2 分钟
         */
        internal const val MIN_UPDATE_INTERVAL = 1000 * 60 * 2
        /*
        gateway 请求最小间隔90s
         */
        internal const val MIN_REQUEST_INTERVAL_GATEWAY = 1000 * 90
        /*
        保存二方件创建的 Map, key为请求BuildInfo构造的匹配条件，value：为CloudConfigCtrl对象
         */
        internal val ccMap: MutableMap<ApkBuildInfo, WeakReference<CloudConfigCtrl>> by lazy {
            // Values are weak references, so an instance nobody else holds can be collected; its
            // stale entry stays until build overwrites it for the same key.
            mutableMapOf<ApkBuildInfo, WeakReference<CloudConfigCtrl>>()
        }
    }
     
    /** 上次检查更新时间记录，控制时间间隔 */
    private var lastCheckUpdateTime = 0L
    
    /**
     * Maps a service interface to the pair from moduleParserFactory; throughout this class the
     * pair's first value is used as the module id.
     */
    private val moduleServiceCache = ConcurrentHashMap<Class<*>, Pair<Long, Int>>()

    /**
     * Parsed ServiceMethod per proxied interface method, so annotations are parsed only on the
     * first call of each method.
     */
    private val serviceMethodCache = ConcurrentHashMap<Method, ServiceMethod<Any>>()

    /**
     * Module id to its EntityProvider; this is the shared state that isModuleInitialized,
     * observable and onConfigItemLoaded read, and only newEntityProvider fills it.
     */
    private val modulesCache = ConcurrentHashMap<Long, EntityProvider<*>>()

    /**
     * Combines the product id with a hash of the match conditions and hashes the result, so each
     * product and condition set gets its own preferences file name.
     */
    private val prefix: String
    
    private val dataSourceManager: DataSourceManager

    /**
     * Runs before the later property initializers, so dataSourceManager and prefix exist before
     * anything else; the async validation that calls back into this object is started only in the
     * last init block.
     */
    init {
        dataSourceManager = DataSourceManager.create(
            this,
            productId,
            statisticRatio,
            configUpdateUrl,
            matchConditions
        )
        prefix = "${productId}_${genMD5(matchConditions)}".md5()
    }
    
    /**
     * With no default modules, onInitialized() runs and clears the listeners, and then allInit
     * stays true, so onInitialized(true) only sets the flag again; with default modules, the flag
     * is cleared only when every one has an initialized provider, and listeners are not run on
     * that path.
     */
    private fun checkIfInitialized() {

        if (defaultModule.isNullOrEmpty()){
            onInitialized()
        }

        var allInit = true
        defaultModule?.forEach {
            allInit = allInit and isModuleInitialized(it)
        }

        if (allInit) {
            onInitialized(true)
        }
    }

    
    
    /**
     * A call with one String picks the overload below and logs at error level; a call that passes
     * a tag, as in the interval checks, picks this one and logs a warning.
     */
    private fun error(err: Any, tag: String = "CloudConfig") {
        logger.w("$tag($productId)", err.toString())
    }

    private fun error(msg: String) {
        logger.e("CloudConfig($productId)", msg)
    }

    /**
     * Default keys are the default modules not yet cached plus every cached id; for example,
     * defaults with ids 1 and 2 and a cache holding 2 and 5 give [1, 2, 5], with no duplicate for
     * 2.
     */
    @JvmName("innerForceUpdate")
    private fun innerForceUpdate(
        keyList: List<Long> = defaultModule.map { moduleInfo(it).first }
            .filter { !modulesCache.containsKey(it) } + modulesCache.keys.toList()
    ): Boolean {
        // The timestamp moves only when DataSourceManager reports success, so a failed check
        // leaves the next checkUpdate free to run at once.
        return dataSourceManager.checkUpdate(context,keyList).apply {
            if (this) {
                this@CloudConfigCtrl.lastCheckUpdateTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * 限制更新间隔
     */
    private fun isMinCheckUpdateInterval(): Boolean {
        // The gap must be strictly greater than 120000 ms; with the last success at 1,000,000 and
        // now at 1,100,000, the gap of 100,000 is rejected.
        return if (System.currentTimeMillis() - lastCheckUpdateTime > MIN_UPDATE_INTERVAL) {
            true
        } else {
            error("you has already checkedUpdated in last 2 minutes [User version checker]", "Update($productId)")
            false
        }
    }
    /**
     * Shares lastCheckUpdateTime with the user check but never updates it itself; a pass needs
     * more than 90000 ms since the last successful update.
     */
    private fun isMinGatewayRequestInterval(): Boolean {
        return if (System.currentTimeMillis() - lastCheckUpdateTime > MIN_REQUEST_INTERVAL_GATEWAY) {
            true
        } else {
            error("you has already requested in last 90 seconds [Gateway version checker]", "Update($productId)")
            false
        }
    }
    
    /**
     * 解析获取到的方法的注解。记录在 Map 中。
     * 线程安全
     */
    @Synchronized
    private fun loadServiceMethod(method: Method): ServiceMethod<*> {
        // The method is synchronized on top of the concurrent map, so two threads calling the same
        // method for the first time cannot both parse it.
        return serviceMethodCache[method]
            ?: ServiceMethod.parseAnnotations(this,
                method
            ).also { serviceMethodCache[method] = it }
    }

    /**
     * 为 service 接口创建动态代理实例，方法调用交由对应的 ServiceMethod 处理。
     * ##
     * * method.declaringClass == Any::class.java 表示调用的方法是object对象的继承方法，就不进行代理处理。
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> newProxy(
        service: Class<T>
    ): T {
        // Every interface method call on the returned object comes to invoke below; the proxy
        // keeps no state of its own beyond this controller.
        return Proxy.newProxyInstance(
            service.classLoader,
            arrayOf<Class<*>>(service),
            object : InvocationHandler {

                private val emptyArgs = arrayOf<Any?>()

                override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {

                    // Methods inherited from Object, such as toString or hashCode, are run against
                    // the handler object itself and never reach a ServiceMethod.
                    if (method.declaringClass === Any::class.java) {
                        return method.invoke(this, *(args ?: emptyArgs))
                    }

                    val serviceMethod = loadServiceMethod(method)
                    // A method with no parameters arrives with null args; the shared empty array
                    // keeps ServiceMethod.invoke from ever receiving null.
                    val argList = (args ?: emptyArgs) as Array<Any>
                    return serviceMethod.invoke(argList)
                }
            }
        ) as T
    }

    /**
     * Factories are tried in list order, starting just after skipPast, and the first non-null
     * adapter wins; indexOf returns -1 for a null skipPast, so the search starts at index 0.
     */
    private fun nextEntityAdapter(
        skipPast: EntityAdapter.Factory?,
        returnType: Type,
        annotations: Array<Annotation>
    ): EntityAdapter<*, *> {
        Objects.requireNonNull(returnType, "returnType == null")
        Objects.requireNonNull(annotations, "annotations == null")
        val start = adapterFactories.indexOf(skipPast) + 1
        var l = start
        val count = adapterFactories.size
        while (l < count) {
            val entityAdapter = adapterFactories[l].get(returnType, annotations, this)
            if (entityAdapter != null) {
                return entityAdapter
            }
            l++
        }

        // When no factory matches, the message lists the factories skipped before start and those
        // tried from start on, then throws IllegalArgumentException.
        val builder = StringBuilder("Could not locate call adapter for ")
        builder.append(returnType).append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            l = 0
            while (l < start) {
                builder.append("\n   * ").append(adapterFactories[l].javaClass.name)
                l++
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        l = start
        val end = adapterFactories.size
        while (l < end) {
            builder.append("\n   * ").append(adapterFactories[l].javaClass.name)
            l++
        }
        throw IllegalArgumentException(builder.toString())
    }


    /**
     * Each entry's key is used as a module id and its value as the provider type; existing cached
     * providers are reused, and the initialization check runs even when the map is null or empty.
     */
    private fun onModuleInitialized(showTimes: Map<Long, Int>?) {
        if (!showTimes.isNullOrEmpty()) {
            showTimes.forEach {
                newEntityProvider(it.key,it.value)
                print("on module [${it.key} -> ${it.value}] initialized..", "init")
            }
        }
        checkIfInitialized()
    }

    /**
     * Duplicates are skipped by equality; listeners stay in the list until onInitialized(false)
     * runs them and clears it.
     */
    override fun addOnInitialized(action: () -> Unit) {
        if (!onInitializeListener.contains(action)) {
            onInitializeListener.add(action)
        }
    }

    /**
     * 检查更新
     */
    override fun checkUpdate(): Boolean {
        // 限制更新间隔
        val pass = isMinCheckUpdateInterval()
        // The return value says only whether the interval check passed, not whether the update
        // succeeded.
        if (pass) {
            innerForceUpdate()
        }
        return pass
    }

    override fun <T> create(service: Class<T>): T {
        service.validateServiceInterface()
        return newProxy(service)
    }

    /**
     * Clears caches and pending observables and stops the data source; the entry in ccMap is left
     * as it is.
     */
    fun destroy() {

        moduleServiceCache.clear()
        modulesCache.clear()
        serviceMethodCache.clear()
        serviceObservableMap.clear()
        methodObservableMap.clear()
        dataSourceManager.destroy()

    }


    /**
     * At most one pending Observable per service; onConfigItemLoaded fires it with a fresh proxy
     * and removes it once that service's module loads.
     */
    private val serviceObservableMap = ConcurrentHashMap<Class<*>, Observable<*>>()
    /**
     * 返回 Observable，用于获取 service 更新数据的通知
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> load(service: Class<T>): Observable<T> {
        if (serviceObservableMap[service] == null) {
            serviceObservableMap[service] = Observable.create(object :
                OnSubscribe<T> {
                override fun call(subscriber: (T) -> Unit) {
                    // When the module is already initialized, the subscriber gets a proxy at once;
                    // otherwise databaseMd5 is asked for the module, and delivery waits for
                    // onConfigItemLoaded.
                    if (isModuleInitialized(service)) {
                        subscriber.invoke(newProxy(service))
                    } else {
                        dataSourceManager.databaseMd5(context, moduleInfo(service).first)
                    }
                }
            })
        }
        return serviceObservableMap[service] as Observable<T>
    }

    /**
     * Results are cached per class, so the parser factory is consulted only once for each service
     * interface.
     */
    internal fun moduleInfo(service: Class<*>): Pair<Long, Int> {
        return if (moduleServiceCache.containsKey(service)) {
            moduleServiceCache[service]!!
        } else {
            moduleParserFactory.moduleInfo(service).also {
                moduleServiceCache[service] = it
            }
        }
    }

    /**
     * Returns the cached provider unless forceNew is set; a forced call builds a new provider and
     * replaces the cache entry for that id.
     */
    internal fun newEntityProvider(moduleId: Long, type: Int, forceNew: Boolean = false): EntityProvider<*>? {
        val entityProvider = if (!forceNew && modulesCache.containsKey(moduleId)) {
            modulesCache[moduleId]
        } else {
            // Reading configDir here creates the config directory on first use; the provider also
            // gets the shared preferences and the module's database hash.
            providerFactory.newEntityProvider(context, ccSpConfig, configDir.absolutePath, moduleId, type, dataSourceManager.databaseMd5(context, moduleId))
                .also {
                    modulesCache[moduleId] = it
                    if (it is EntityFileProvider) {
                        // File-backed providers forward file changes to the lazily created file
                        // service.
                        it.observeFileChanged { id, file -> fileService.onFileConfigChanged(id, file) }
                    }
                }
        }

        return entityProvider
    }


    /**
     * The new condition value is applied first so the following update check uses it; the check is
     * still subject to the two-minute limit and may be skipped.
     */
    @Synchronized
    fun notifyConditionDimenChanged(value: Int){
        dataSourceManager.changeConditions(value)
        checkUpdate()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 同步二方件 Module 配置版本
    ///////////////////////////////////////////////////////////////////////////

    @Synchronized
    fun notifyProductUpdated(value: Int) {

        print("notify Update :productId $productId, new version $value")
        // A newer product version triggers an update only when more than 90 seconds have passed
        // since the last successful update and the value is above the local product version.
        if(!isMinGatewayRequestInterval()){
            return
        }
        //二方件有新版本
        if (value > dataSourceManager.productVersion()) {
            innerForceUpdate()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onConfigItemLoaded(configItem: UpdateConfigItem, moduleId: Long, version: Int, configName: String) {

        // When the item's configType is 2 and the provider cached under the item's id is not
        // file-backed, a new provider of type 2 is forced for moduleId before the change is
        // announced.
        if (configItem.configType != null && configItem.configType == 2 && modulesCache[configItem.id] !is EntityFileProvider) {
            newEntityProvider(moduleId,2,true)
        }

        // The provider is told of the new version and config name before any observers run, so
        // proxies created below read the updated data.
        modulesCache[moduleId]?.onModuleChanged(moduleId, version, configName)

        // Iterates over a snapshot so entries can be removed from the concurrent map during the
        // loop.
        serviceObservableMap.toList().forEach { (key, value) ->
            if (moduleInfo(key).first == moduleId) {
                val service = newProxy(key)
                (value as Observable<Any?>).invoke(service)
                serviceObservableMap.remove(key)
            }
        }
        // Method observables are invoked with an empty string as a signal; entries whose invoke
        // returns false are dropped, and those returning true stay for later changes.
        methodObservableMap.toList().forEach { (key, value) ->
            if (moduleId == key.moduleId && !(value as Observable<Any?>).invoke("")) {
                methodObservableMap.remove(key)
            }
        }
    }

    /**
     * Callbacks run once, on the first non-forced onInitialized.
     */
    private val onInitializeListener = arrayListOf<() -> Unit>()

    /**
     * Volatile so hasInited, called from any thread, sees the flag cleared by the initialization
     * callback.
     */
    @Volatile
    private var isInitializing = true
    
    @Synchronized
    override fun onInitialized() {
        onInitialized(false)
    }

    /**
     * force only marks the instance as initialized; listeners run and are cleared only when force
     * is false.
     */
    private fun onInitialized(force: Boolean) {
        isInitializing = false
        if (force) return
        onInitializeListener.forEach {
            it.invoke()
        }
        onInitializeListener.clear()
    }

    /**
     * Each registered handler receives the same message and throwable in registration order.
     */
    override fun onUnexpectedException(msg: String, throwable: Throwable) {
        exceptionHandler.forEach {
            it.onUnexpectedException(msg, throwable)
        }
    }

    /**
     * Keyed by MethodData, so every distinct method and module pairing keeps its own Observable
     * until onConfigItemLoaded drops it.
     */
    private val methodObservableMap = ConcurrentHashMap<MethodData, Observable<*>>()

    /**
     * On subscribe, the signal is sent only when the module's provider exists and reports hasInit;
     * otherwise the subscriber waits for onConfigItemLoaded.
     */
    internal fun observable(md: MethodData): Observable<*> {
        if (methodObservableMap[md] == null) {
            methodObservableMap[md] = Observable.create(
                object : OnSubscribe<Any?> {
                    override fun call(subscriber: (Any?) -> Unit) {
                        modulesCache[md.moduleId]?.let { entity ->
                            if (entity.hasInit()) {
                                subscriber.invoke("")
                            }
                        }
                    }
                }
            )
        }

        return methodObservableMap[md]!!
    }

    /**
     * Starts the adapter search from the first factory; when nothing matches, it throws
     * IllegalArgumentException.
     */
    fun entityAdapter(
        returnType: Type,
        annotations: Array<Annotation>
    ): EntityAdapter<*, *> {
        return nextEntityAdapter(null, returnType, annotations)
    }

    /**
     * The converter factory may return null; the unchecked cast fixes the source type as
     * CoreEntity.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> newEntityConverter(
        type: Type, annotations: Array<Annotation>
    ): EntityConverter<CoreEntity, T>? {
        return entityConverterFactory.entityConverter<T>(type, annotations, this) as EntityConverter<CoreEntity, T>?
    }

    /**
     * Only asks the data source for the module's database hash; the Builder calls this for default
     * modules when it reuses an instance.
     */
    fun preloadIfConfigUseless(moduleId: Long) {
        dataSourceManager.databaseMd5(context, moduleId)
    }

    private fun print(any: Any, moduleName: String = "CloudConfig") {
        logger.d("$moduleName($productId)", any.toString())
    }


    override fun rootDir(): File = configDir

    override fun hasInited(): Boolean {
        return !isInitializing
    }

    override fun debuggable() = apiEnv.isDebug()

    override fun httpClient(): ICloudHttpClient {
        return httpClient
    }

    override fun logger(): Logger {
        return logger
    }

    override fun spConfig(): SharedPreferences {
        return ccSpConfig
    }
    
    fun registerModuleParser(moduleParser: ModuleParser? = null, vararg clazz: Class<*>) {
        if (moduleParser == null || moduleParser == ModuleParser.DEFAULT) return
        moduleParserFactory.registerModuleParser(moduleParser, *clazz)
    }

    /**
     * Returns false when no provider has been cached for the service's module id.
     */
    fun isModuleInitialized(service: Class<*>) =
        modulesCache[moduleInfo(service).first]?.hasInit() ?: false

    /**
     * A single-entry map from the product id to the locally stored product version, both as
     * strings.
     */
    fun productVersion(): Map<String, String> {
        val map = mapOf(
            productId.toString() to dataSourceManager.productVersion().toString()
        )
        print("current version is $map")
        return map
    }


    /**
     * 用户设置的匹配条件的值。
     */
    fun conditions(): Map<String, String> {
        return dataSourceManager.matchConditionsMap()
    }
    
    override fun recordCustomEvent(
        context: Context,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        // Each handler receives the fixed value 20246 with the caller's category, event and map.
        statisticHandler.forEach {
            it.recordCustomEvent(context,20246,categoryId,eventId,map)
        }
    }

    /**
     * Lazy, so the preferences file is opened only on first use, after prefix has been set in the
     * first init block.
     */
    private val ccSpConfig: SharedPreferences by lazy {
        context.getSharedPreferences("${prefix}@cloudctrl_product", Context.MODE_PRIVATE)
    }
    
    private val fileService by lazy { FileServiceImpl(this) }
    private val configDir by lazy {
        // An empty configRootDir falls back to a private app directory named from a hash of the
        // process name, so each process gets its own directory.
        val cd = if (configRootDir.isNotEmpty()) {
            File(configRootDir)
        } else {
            val filesDir = context.getDir("${(ProcessProperties.getProcessName(context) ?: "").md5()}_cloud_temp", Context.MODE_PRIVATE)
            filesDir
        }
        if (!cd.exists()) {
            cd.mkdir()
        }
        cd
    }

    // 所有成员初始化完成后再开始异步校验本地配置
    init {
        // Placed last so every map and list the callback touches has been initialized; the
        // callback builds providers from the validation result and then runs a rate-limited update
        // check.
        dataSourceManager.validateLocalConfigsAsync(context) {
            onModuleInitialized(it)
            checkUpdate()
        }
    }

    fun fileService() = fileService


    /**
     * Collects settings for build; build either reuses a live instance for the same ApkBuildInfo
     * or creates a new one.
     */
    class Builder {

        private var apiEnv: Env = Env.RELEASE

        private var areaCode: AreaCode = AreaCode.CN
        private var logLevel: LogLevel = LogLevel.LEVEL_WARNING
        private var logHooker: Logger.ILogHook? = null
        private var statisticHandler: StatisticHandler? = null
        /**
         * Kept within 1 to 100 by both statisticHandler setters.
         */
        private var statisticRatio: Int = 1
        private var exceptionHandler: ExceptionHandler? = null

        private var dataProviderFactory: EntityProvider.Factory<*> = EntityProvider.DEFALUT
        private var entityConverterFactory: EntityConverter.Factory = EntityConverterImpl.DEFAULT

        private var entityAdaptFactories: List<EntityAdapter.Factory> = mutableListOf()
        private var httpClient:ICloudHttpClient      = ICloudHttpClient.DEFAULT

        private var defaultModule: Array<out Class<*>>? = null
        private var moduleParser: ModuleParser = ModuleParser.DEFAULT

        /**
         * The built-in adapter factory is added first, so nextEntityAdapter consults it before any
         * factory added later with addAdapterFactory.
         */
        init {
            entityAdaptFactories += (EntitiesAdapterImpl.FACTORY)
        }

        private var apkBuildInfo = ApkBuildInfo()
        private var configUpdateUrl: String = ""
        private var configDir: String = ""
        private var productId: Long = -1L


        /**
         * A debug environment also sets verbose logging; calling logLevel afterwards overrides
         * that.
         */
        fun apiEnv(env: Env): Builder {
            this.apiEnv = env
            if (env.isDebug()) {
                logLevel(LogLevel.LEVEL_VERBOSE)
            }
            return this
        }

        /**
         * 创建实例；同一 ApkBuildInfo 已有存活实例时复用该实例
         */
        fun build(context: Context): CloudConfigCtrl {

            // productId starts at -1, so build throws unless productId was set to a non-negative
            // value.
            if (productId < 0){
                throw (IllegalArgumentException("ensure you have set correct product id before use configs!"))
            }
            
            // Only an unset URL is derived from the environment and areaCode; an explicit
            // configUpdateUrl wins.
            if (this.configUpdateUrl.isNullOrEmpty()){
                this.configUpdateUrl= cloudConfigUrl(this.apiEnv.isDebug(),areaCode)
            }
            
            // The product id is written into the build info before the lookup, so it is part of
            // the map key.
            apkBuildInfo.productId = productId
            var current: CloudConfigCtrl? = null
            // Reuse happens only while the weak reference still holds an instance; a cleared
            // reference leads to a new instance under the same key.
            if (ccMap.containsKey(apkBuildInfo) && ccMap[apkBuildInfo]?.get() != null) {
                val cloudctrlManager: CloudConfigCtrl = ccMap[apkBuildInfo]?.get()!!
    
                // Differences in env, client or factories are only logged; the existing instance
                // keeps its original settings.
                if (apiEnv != cloudctrlManager.apiEnv) {
                    cloudctrlManager.error("you have set different apiEnv with same cloudInstance[$productId], current env is ${cloudctrlManager.apiEnv}")
                }
                if (httpClient != cloudctrlManager.httpClient) {
                    (cloudctrlManager.error("you have set different httpClient with same cloudInstance[$productId], current httpClient is ${cloudctrlManager.httpClient}"))
                }
                if (dataProviderFactory != cloudctrlManager.providerFactory) {
                    (cloudctrlManager.error("you have set different dataProviderFactory with same cloudInstance[$productId].."))
                }
                if (entityConverterFactory != cloudctrlManager.entityConverterFactory) {
                    (cloudctrlManager.error("you have set different entityConverterFactory with same cloudInstance[$productId].."))
                }
                if (entityAdaptFactories != cloudctrlManager.adapterFactories) {
                    (cloudctrlManager.error("you have set different entityAdaptFactories with same cloudInstance[$productId].."))
                }
                // The log hook on a reused instance is replaced, while statistic and exception
                // handlers are appended only if not already present.
                logHooker?.let {
                    cloudctrlManager.logger.setLogHook(it)
                }
                statisticHandler?.let {
                    if (!cloudctrlManager.statisticHandler.contains(it)) {
                        cloudctrlManager.statisticHandler.add(it)
                    }
                }
                exceptionHandler?.let {
                    if (!cloudctrlManager.exceptionHandler.contains(it)) {
                        cloudctrlManager.exceptionHandler.add(it)
                    }
                }
    
                // A custom parser is registered for these default modules, and each one is asked
                // for its database hash; the instance's own default module list is not changed.
                if (moduleParser != ModuleParser.DEFAULT && !defaultModule.isNullOrEmpty()) {
                    cloudctrlManager.moduleParserFactory.registerModuleParser(moduleParser, *defaultModule!!)
                }
                defaultModule?.forEach {
                    cloudctrlManager.preloadIfConfigUseless(cloudctrlManager.moduleParserFactory.moduleInfo(it).first)
                }
                current = cloudctrlManager
            } else {
                // New instances get their own Logger with the chosen level and tag, plus the hook
                // if one was set.
                val logger = Logger(logLevel, "TapHttp.CloudConfig")
                logHooker?.let {
                    logger.setLogHook(it)
                }
                val cc = CloudConfigCtrl(
                    context.applicationContext,
                    apiEnv,
                    logger,
                    statisticHandler?.let { mutableListOf(it) } ?: mutableListOf(),
                    statisticRatio,
                    exceptionHandler?.let { mutableListOf(it) } ?: mutableListOf(),
                    httpClient,
                    dataProviderFactory,
                    entityConverterFactory,
                    entityAdaptFactories,
                    defaultModule?.toMutableList() ?: mutableListOf(),
                    ModuleParserFactory().apply {
                        // A non-default parser needs defaultModule to be set, because the array is
                        // dereferenced with !! here.
                        if (moduleParser != ModuleParser.DEFAULT) {
                            registerModuleParser(moduleParser, *defaultModule!!)
                        }
                    },
                    productId,
                    configDir,
                    configUpdateUrl,
                    buildCustomParams(apkBuildInfo,context)
                )
                // Stores the new instance under this build info so later builds with an equal key
                // reuse it while it is alive.
                ccMap.run {
                    this[apkBuildInfo] = WeakReference<CloudConfigCtrl>(cc)
                }
                current = cc
            }
            return current!!
        }

        private fun buildCustomParams(apkBuildInfo: ApkBuildInfo, context: Context): MatchConditions =
                DeviceInfo(context).let {

                    val process = ProcessProperties.getProcessName(context)?:""
                    // region must be non-null, because it is dereferenced with !!; it is trimmed
                    // and upper-cased, and adg keeps only its remainder modulo 100000, for example
                    // 1234567 becomes 34567.
                    MatchConditions(
                            process   ,
                            apkBuildInfo.region!!.trim().uppercase(Locale.getDefault()),
                            it.packageName,
                            it.versionCode,
                            apkBuildInfo.buildNo,
                            apkBuildInfo.channelId,
                            null,
                            0,
                            it.romVersion,
                            null,
                            (apkBuildInfo.adg % 100000),
                            apkBuildInfo.customParams
                    )
                }

        /**
         * 产品 Id，build 前必须设置为非负值
         */
        fun productId(productId: Long): Builder {
            // Must be set before build; negative values make build throw.
            this.productId = productId
            return this
        }
        
        /**
         * 服务器所属地区，未设置 configUpdateUrl 时用来生成配置请求地址
         */
        fun areaCode(areaCode: AreaCode): Builder {
            this.areaCode = areaCode
            return this
        }


        fun logLevel(logLevel: LogLevel): Builder {
            this.logLevel = logLevel
            return this
        }

        /**
         * An empty string, the default, makes the instance use the process-specific private
         * directory.
         */
        fun configDir(dir: String) = apply {
            configDir = dir
        }

        /**
         * 设置下发配置的 url，用于指定配置服务器
         */
        fun configUpdateUrl(url: String): Builder {
            this.configUpdateUrl = url
            return this
        }
        /**
         * 设置 将model 自动 转换为 Entity 的 factory
         */
        fun convertFactory(factory: EntityConverter.Factory): Builder {
            this.entityConverterFactory = factory
            return this
        }

        /**
         * Rejects a null factory passed from Java with an explicit message.
         */
        fun entityProviderFactory(factory: EntityProvider.Factory<*>): Builder {
            Objects.requireNonNull(factory, "ensure you have set correct entityProvider.Factory")
            this.dataProviderFactory = factory
            return this
        }

        /**
         * Same as apiEnv(Env.TEST), which also switches logging to verbose.
         */
        @Deprecated("unSupport on new version", ReplaceWith("apiEnv(Env.TEST)"))
        fun debug() = apply {
            apiEnv(Env.TEST)
        }

        fun logHook(hook: Logger.ILogHook): Builder {
            logHooker = hook
            return this
        }

        @JvmOverloads
        fun statisticHandler(statisticHandler: StatisticHandler, sampleRatio: Int = 1): Builder {
            this.statisticHandler = statisticHandler
            // Clamps the ratio, so 0 becomes 1, 250 becomes 100, and 30 stays 30.
            statisticRatio = min(max(1, sampleRatio), 100) 
            return this
        }

        @Deprecated("use statisticHandler", ReplaceWith("statisticHandler", "statisticHandler"))
        @JvmOverloads
        fun statisticHandler(statisticHandler: LegacyStatisticHandler, sampleRatio: Int = 1): Builder {
            this.statisticHandler = statisticHandler
            statisticRatio = min(max(1, sampleRatio), 100)
            return this
        }
        

        fun exceptionHandler(exceptionHandler: ExceptionHandler): Builder {
            this.exceptionHandler = exceptionHandler
            return this
        }

        @Deprecated("use exceptionHandler", ReplaceWith("exceptionHandler", "exceptionHandler"))
        fun exceptionHandler(exceptionHandler: LegacyExceptionHandler): Builder {
            this.exceptionHandler = exceptionHandler
            return this
        }

        /**
         * 注意添加的是 call adapter 工厂，用于转换配置代理接口方法的返回类型
         */
        fun addAdapterFactory(factory: EntityAdapter.Factory): Builder {
            // Appends to the list, so added factories are tried after the built-in one and in the
            // order added.
            this.entityAdaptFactories += (factory)
            return this
        }

        /**
         * 传入类接口定义数组，这些接口为配置代理接口。
         */
        fun defaultConfigs(vararg clazz: Class<*>): Builder {
            // Passing a null parser keeps any parser set earlier.
            return defaultConfigs(clazz, null)
        }

        fun defaultConfigs(
            clazz: Array<out Class<*>>, 
            moduleParser: ModuleParser? = null
        ): Builder {
            // Replaces any earlier default modules rather than adding to them.
            this.defaultModule = clazz
            if (moduleParser != null) {
                this.moduleParser = moduleParser
            }
            return this
        }

        @Deprecated("use defaultConfigs", ReplaceWith("defaultConfigs", "defaultConfigs"))
        fun defaultModule(vararg clazz: Class<*>): Builder {
            return defaultModule(clazz, null)
        }

        @Deprecated("use defaultConfigs", ReplaceWith("defaultConfigs", "defaultConfigs"))
        fun defaultModule(
            clazz: Array<out Class<*>>,
            moduleParser: LegacyModuleParser? = null
        ): Builder {
            this.defaultModule = clazz
            if (moduleParser != null) {
                this.moduleParser = moduleParser
            }
            return this
        }
        

        /**
         * Replaces the whole build info object; its productId is overwritten at build by the value
         * given to productId.
         */
        fun setBuildInfo(params: ApkBuildInfo): Builder {
            this.apkBuildInfo = params
            return this
        }
        
        /** @see ICloudHttpClient */
        fun setHttpClient(client: ICloudHttpClient): Builder {
            // The chosen client is also compared during reuse; a different client on an existing
            // instance is only logged.
            this.httpClient = client
            return this
        }
        

    }


}
