/*
 * Keeps one product's cloud configuration modules in step with the server, storing each module
 * either as an app database or as a file under the controller's root directory. At startup
 * validateLocalModule scans those names and keeps only the newest version of each module that
 * matches this product's condition hash. It also records module versions in the controller's
 * shared preferences. checkUpdate sends the known modules with their stored versions, plus the
 * requested new ids, to the update endpoint on the io scheduler; the response then drives
 * downloads, deletion of withdrawn modules and removal of copies built for other conditions.
 * Downloads in progress are tracked in a list guarded by a lock, and the controller is told it is
 * initialized once a response has been handled.
 */
package com.heytap.baselib.cloudctrl.database

import android.content.Context
import com.heytap.baselib.cloudctrl.bean.CheckUpdateConfigItem
import com.heytap.baselib.cloudctrl.bean.UpdateConfigItem
import com.heytap.baselib.cloudctrl.device.MatchConditions
import com.heytap.baselib.cloudctrl.observable.Observable
import com.heytap.baselib.cloudctrl.observable.Scheduler
import com.heytap.baselib.cloudctrl.request.CheckUpdateRequest
import com.heytap.baselib.cloudctrl.stat.TaskStat
import com.heytap.env.TestEnv
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Built only through create; every stored name, preference key and request of an instance is
 * scoped by productId and the hash of matchConditions.
 */
internal class DataSourceManager private constructor(
    internal val controller: ICloudConfigCtrl,
    private val productId: Long,
    private val sampleRatio: Int = 0,
    private val updateUrl: String = "",
    private val matchConditions: MatchConditions
) {

    /**
     * Newest product version from the last successful response; written to preferences only after
     * a fully successful load or an empty update list.
     */
    private var productMaxVersion: Int = 0
    private val logger = controller.logger()
    /**
     * Dimension passed to matchConditions.requestConditions on each update request; changed only
     * by changeConditions.
     */
    private var dimen: Int = 0
    private var isInitializing = true
    /**
     * Ids of modules held locally, filled by validateLocalModule and by downloads; the update
     * request reports each of them with its stored version.
     */
    private val configList = ArrayList<Long>()
    private var checkUpdateResultListener: ((List<UpdateConfigItem>) -> Unit)? = null
    /**
     * Key under which the product version is stored, and the value a module name must match to
     * belong to this instance; e.g. product 7 gives "7-" followed by the hash of the conditions.
     */
    internal val paramsMd5 = productId.toString() + "-" + genMD5(matchConditions)
    /**
     * Ids whose download is under way, guarded by lock; callConfigItemLoaded removes them and
     * checks whether the list is empty.
     */
    private val loadingList = ArrayList<Long>()
    /**
     * Zero-length array used only as a monitor for loadingList.
     */
    private val lock = ByteArray(0)
    /**
     * Ids with an update request in flight, so overlapping checks do not request the same module
     * twice; the ids are released when the response arrives.
     */
    private val isCheckingModuleList = CopyOnWriteArraySet<Long?>()
    /**
     * Names of local modules that pass matchProduct but not matchModule, meaning the same product
     * built under other conditions; clearOtherConditionsConfig deletes them later, once the module
     * has a current copy.
     */
    private val otherConditionModule = ArrayList<String>()

    /**
     * Registered as LogicDispatcher's idle callback before downloads start; it removes itself, so
     * initialization is reported once per registration.
     */
    internal val onLogicTaskFinished: Runnable by lazy {
        Runnable {
            controller.onInitialized()
            LogicDispatcher.getInstance().removeCallback(onLogicTaskFinished)
            print("> initialize work has done! ", "CloudController")
        }
    }

    /**
     * Receives each processed download; a failure is only logged, while a result whose name
     * carries this instance's paramsMd5 has its version saved under the module id before the
     * controller is told.
     */
    private val callback: Callback<Pair<UpdateConfigItem, String>> by lazy {
        object : Callback<Pair<UpdateConfigItem, String>> {
            override fun onFailure(t: Throwable) {
                print("on database unzip failure: $t", "Failed")
            }

            override fun onResult(result: Result<Pair<UpdateConfigItem, String>>) {
                val configName = result.data!!.second
                // Names built for other conditions are logged but neither stored nor reported.
                if (matchModule(configName, paramsMd5)) {
                    val pair = parseDBName(configName)
                    val moduleId = pair.first
                    val moduleVersion = pair.second
                    controller.spConfig()
                        .edit()
                        .putInt(moduleId.toString(), moduleVersion)
                        .apply()
                    callConfigItemLoaded(
                        result.data!!.first, moduleId, moduleVersion,
                        configName
                    )
                }
                print("succ load database target file is : $configName")
            }
        }
    }

    /**
     * Notifies the controller of the module, then drops it from loadingList under lock; when
     * nothing is left loading and the stored product version is behind productMaxVersion,
     * initialization is reported.
     */
    internal fun callConfigItemLoaded(
        item: UpdateConfigItem,
        moduleId: Long,
        moduleVersion: Int,
        configName: String
    ) {
        controller.onConfigItemLoaded(item, moduleId, moduleVersion, configName)
        synchronized(lock) {
            print(
                "config list is $loadingList, and productVersion is $productMaxVersion",
                "CloudController"
            )
            if (loadingList.contains(moduleId)) {
                loadingList.remove(moduleId)
            }
            // Compares the version saved in preferences with the in-memory value; e.g. stored 3
            // with productMaxVersion 5 and an empty list calls onInitialized, while stored 5 does
            // not.
            if (loadingList.isEmpty() && productVersion() < productMaxVersion) {
                controller.onInitialized()
            }
        }
    }

    /**
     * Deletes and forgets every other-condition copy whose module id is in configList, so only the
     * copy for the current conditions survives; copies of modules not held locally are kept.
     */
    private fun clearOtherConditionsConfig(context: Context) {
        val removeList = ArrayList<String>()
        otherConditionModule.forEach {
            val moduleId = parseDBName(it).first
            if (configList.contains(moduleId)) {
                removeList.add(it)
            }
        }
        removeList.forEach {
            print("delete other conditions data source: $it", "DataSource")
            deleteFileOrDatabase(context, it, type(it))
            otherConditionModule.remove(it)
        }
    }

    /**
     * Type 1 removes an app database by name and type 2 removes a file in the controller's root
     * directory; returns true only if something existed and was deleted, and any other type
     * deletes nothing.
     */
    private fun deleteFileOrDatabase(context: Context, dbName: String, type: Int): Boolean {
        var result = false
        when (type) {
            1 -> {
                if (context.getDatabasePath(dbName).exists()) {
                    print("delete old data source: $dbName", "DataSource")
                    result = context.deleteDatabase(dbName)
                }
            }
            2 -> {
                val dbFile = File(controller.rootDir(), dbName)
                print("delete old data file: " + dbFile, "DataSource")
                if (dbFile.exists()) {
                    result = dbFile.delete()
                }
            }
            else -> {
                print("no match type", "DataSource")
            }
        }
        return result
    }

    /**
     * Sends one update request for the modules not already being checked and handles the response
     * asynchronously; paths without downloads report initialization directly, while the loading
     * path leaves that to the idle callback and callConfigItemLoaded.
     */
    private fun doCheckUpdate(context: Context, list: List<CheckUpdateConfigItem>) {
        try {

            val realCallList: MutableList<CheckUpdateConfigItem>
            // Filtering and marking run under one monitor so two callers cannot both pass the
            // check for the same id; e.g. with 1 and 2 in flight, [1, 2, 3] requests only 3, and
            // [1, 2] returns without any request.
            synchronized(isCheckingModuleList) {
                realCallList = ArrayList(list.filter { !isCheckingModuleList.contains(it.id) })
                if (realCallList.isEmpty()) {
                    return
                }
                isCheckingModuleList.addAll(realCallList.map { item -> item.id })
            }

            print("will $realCallList", "DataSourceManager")

            CheckUpdateRequest(
                controller.httpClient(),
                logger,
                updateUrl,
                productId,
                realCallList,
                matchConditions.requestConditions(dimen)
            )
                    .requestUpdateConfig()
                    .subscribeOn(Scheduler.io())
                    .subscribe { response ->
                        isCheckingModuleList.removeAll(realCallList.map { item -> item.id })
                        // The in-flight ids are released first, so a later check for the same
                        // modules can be sent whichever branch follows.
                        if (response.error_code == 200 && !response.item_list.isNullOrEmpty()) {

                            val productVersion = response.product_max_version
                            // Loading happens only when the server gives a positive product
                            // version; a missing, zero or negative version ends with onInitialized
                            // and nothing downloaded.
                            val unavailableErrorVersion = productVersion != null && productVersion.toInt() > 0

                            if (!unavailableErrorVersion) {
                                print(
                                    "unavailable checkUpdate Request, maxVersion is 0",
                                    "Request"
                                )
                                controller.onInitialized()
                            } else {
                                // Set before the synchronous load so the dispatcher can report
                                // initialization once the logic it runs goes idle.
                                LogicDispatcher.getInstance().setIdleCallback(onLogicTaskFinished)
                                // 是否全部加载完毕
                                val isSuccess = loadAllUpdateSource(context, response.item_list)
                                // The product version is stored only if every item loaded; a
                                // failed download leaves the stored value behind, so
                                // productVersion stays lower than the server's.
                                if (isSuccess && productVersion != null) {
                                    this.productMaxVersion = productVersion.toInt()
                                    this.updateProductVersion()
                                }
                                // Runs after the load so that modules just downloaded count as
                                // current when other-condition copies are removed.
                                this.clearOtherConditionsConfig(context)
                            }
                            if (controller.debuggable()) {
                                this.checkUpdateResultListener?.invoke(response.item_list)
                            }
                            this.isInitializing = false
                        } else if (response.error_code == 200) {
                            print(
                                "config update list is empty, need not to pull new configs",
                                "Request"
                            )
                            // An empty item list that still carries a product version advances the
                            // stored product version, since nothing needs loading.
                            if (response.error_code == 200 && response.product_max_version != null) {
                                productMaxVersion = response.product_max_version!!
                                updateProductVersion()
                            }
                            controller.onInitialized()
                            this.isInitializing = false
                        } else {
                            print(
                                "request failed" +
                                        ", errorCode is " + response.error_code +
                                        ". please check network , request params or server response",
                                "Request"
                            )
                            controller.onInitialized()
                            this.isInitializing = false
                        }
                    }
        } catch (e: Exception) {
            print(
                "checkUpdateRequest failed, reason is $e",
                "Request"
            )
            // Covers failures while building and subscribing the request; they go to the
            // controller, and initialization is not reported from here.
            controller.onUnexpectedException(e.message ?: "", e)
        }
    }

    /**
     * Walks the server list in order, downloading new or newer modules and removing withdrawn
     * ones; returns false if any download failed or threw, and true for an empty list.
     */
    private fun loadAllUpdateSource(context: Context, updateList: List<UpdateConfigItem>): Boolean {
        var success = true
        for (item in updateList) {
            // stop at the first item without a usable version
            if (item.version == null || item.version!! == 0) {
                break
            }
            val remoteVersion = item.version!!
            if (remoteVersion > 0) {
                // Downloads when the module is unknown or its stored version is lower; e.g. stored
                // 4 with remote 6 downloads, while stored 6 with remote 6 is skipped.
                if (!configList.contains(item.id) || configVersion(item.id!!) < remoteVersion) {
                    print("start download ConfigItem: $item", "Load")
                    // Marked as loading before the download so callConfigItemLoaded can tell when
                    // the last one finishes.
                    synchronized(lock) {
                        loadingList.add(item.id!!)
                    }
                    val stat = TaskStat.newStat(
                        sampleRatio,
                        item.id.toString(),
                        remoteVersion,
                        matchConditions.package_name,
                        matchConditions.toMap(),
                        controller
                    )
                    try {
                        // Runs synchronously on the calling thread; the final argument is
                        // TestEnv's key in debuggable builds and the fixed string otherwise.
                        val ret = NetSourceDownCloudTask(
                            controller.rootDir(),
                            controller.httpClient(),
                            stat,
                            item,
                            if (controller.debuggable()) TestEnv.cloudConfigSignatureKey() else "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
                        ).execute()
                        if (ret.isDataValid) {
                            var configName = ""
                            // Every configType other than 2 is unpacked into the database
                            // directory; type 2 goes into the root directory as a file.
                            if (item.configType != 2) {
                                print("unzip ConfigItem and copy to database dir: $ret", "Down")
                                configName = DatabaseHandleCloudTask(context, ret, stat, paramsMd5).execute()
                            } else {
                                print("unzip ConfigItem and copy to file dir: $ret", "Down")
                                configName = FileHandleCloudTask(controller.rootDir(), ret, stat, paramsMd5).execute()
                            }
                            // Called directly on this thread, so the version is saved and the
                            // controller notified before the next item starts.
                            callback.onResult(Result(Pair(item, configName)))
                        } else {
                            success = false
                            callback.onFailure(
                                RuntimeException(
                                    "exception throw when download target configItem.. $item"
                                )
                            )
                        }
                    } catch (t: Throwable) {
                        success = false
                        callback.onFailure(
                            RuntimeException(
                                "exception throw when download target configItem..$item" +
                                        ", message-> $t"
                            )
                        )
                        controller.onUnexpectedException(t.message ?: "", t)
                    } finally {
                        // Placed in finally so the stat event is sent for failed downloads as well
                        // as successful ones.
                        if (stat != null) {
                            controller.recordCustomEvent(
                                context,
                                "10010",
                                "10011",
                                stat.toMap(context)
                            )
                        }
                    }
                    configList.add(item.id!!)
                } else {
                    print("local configItem has already cached $item", "Load")
                }
            } else if (remoteVersion < 0) {
                // A negative version withdraws the module. Its file or database, its stored
                // version and its id are all removed. Here only configType 2 is treated
                // as a file.
                val moduleId = item.id!!
                if (configList.contains(moduleId)) {
                    if (item.configType == 2) {
                        // The name is rebuilt from the stored version, so the copy deleted is the
                        // one recorded in preferences.
                        val deleteName = fileConfigName(
                            moduleId,
                            configVersion(moduleId),
                            paramsMd5
                        )
                        File(controller.rootDir().toString() + File.separator + deleteName)
                            .delete()
                        print("start delete local ConfigItem: $deleteName", "Clean")
                    } else {
                        val deleteName = databaseName(
                            moduleId,
                            configVersion(moduleId),
                            paramsMd5
                        )
                        context.deleteDatabase(deleteName)
                        print("start delete local ConfigItem: $deleteName", "Clean")
                    }

                    controller.spConfig()
                        .edit()
                        .remove(moduleId.toString())
                        .apply()
                    configList.remove(moduleId)
                } else {
                    print(
                        "unavailable module was found $moduleId",
                        "Clean"
                    )
                }
            }
        }
        return success
    }

    /**
     * Builds the check list on the io scheduler from every locally held module with its stored
     * version, plus each requested positive id not yet held at version 0; e.g. configList [1, 2]
     * and keyList [2, 3, -4] give (1, v1), (2, v2), (3, 0).
     */
    private fun requestUpdateConfigs(context: Context, list: List<Long>) {
        Observable.just { list }
                .observeOn(Scheduler.io())
                .map { keyList ->
                    val checkList = configList.map { CheckUpdateConfigItem(it, configVersion(it)) }.toMutableList()
                    for (configModuleId in keyList.filter { item -> item > 0 }) {
                        if (!configList.contains(configModuleId)) {
                            checkList.add(CheckUpdateConfigItem(configModuleId, 0))
                        }
                    }
                    checkList
                }.subscribe { realCallList ->
                    doCheckUpdate(context, realCallList)
                }
    }

    /**
     * Saves productMaxVersion under paramsMd5, the key that productVersion reads.
     */
    private fun updateProductVersion() {
        controller.spConfig()
            .edit()
            .putInt(paramsMd5, productMaxVersion)
            .apply()
        print("update productVersion $paramsMd5-> $productMaxVersion", "DataSource")
    }

    /**
     * Returns false without a request for an empty list; otherwise the request starts in the
     * background, and true means only that it was started.
     */
    fun checkUpdate(context: Context, keyList: List<Long>): Boolean {
        if (keyList.isEmpty()) {
            return false
        }
        print("start request update configs $keyList", "Request($productId)")
        requestUpdateConfigs(context, keyList)
        return true
    }

    /**
     * A module with no stored version and no running logic triggers a fresh check at version 0;
     * the return value is paramsMd5 in both cases.
     */
    internal fun databaseMd5(context: Context, moduleId: Long): String {
        if (configVersion(moduleId) <= 0
            && !LogicDispatcher.getInstance().existRunningLogic(moduleId.toString())) {
            // 不在运行状态重新触发云控请求
            doCheckUpdate(context, listOf(CheckUpdateConfigItem(moduleId, 0)))
        }
        return this.paramsMd5
    }

    /**
     * Drops the in-memory tracking lists; stored files, databases and preferences are left in
     * place.
     */
    internal fun destroy() {
        this.configList.clear()
        this.loadingList.clear()
        this.isCheckingModuleList.clear()
    }

    /**
     * Merges the names in the root directory with the app's database names, keeps those of this
     * product and process, and keeps only the highest version of each module that matches
     * paramsMd5. Returns each held module id with its type, using 1 when the type was not found in
     * this scan; exceptions go to the controller, and the map is then built from whatever
     * configList holds.
     */
    internal fun validateLocalModule(context: Context): Map<Long, Int> {
        print(
            "checkout local configFile and do merge when duplicated ... " +
                    "processName -> ${matchConditions.processName}, params: $paramsMd5",
            "DataSource"
        )
        val moduleList = mutableMapOf<Long,
                Pair<Int, Int>>()
        try {
            val configFileList = context.databaseList()
            val cloudConfigDir = controller.rootDir()
            // A missing directory or a failed listing gives an empty array, so the scan falls back
            // to databases alone.
            val filesFiles = if (!cloudConfigDir.exists()) arrayOf() else cloudConfigDir.list() ?: arrayOf()

            val dbList = filesFiles.plus(configFileList)
            if (dbList.isNullOrEmpty()) {
                print("configList is null or empty", "DataSource")
                return mutableMapOf()
            }
            val configUseList = mutableListOf<String>()
            for (configName in dbList) {
                print(configName)
                if (matchProduct(configName, productId, matchConditions.processName)) {
                    configUseList.add(configName)
                }
            }

            for (configName in configUseList) {
                if (matchModule(configName, paramsMd5)) {
                    val pair = parseDBName(configName)
                    val moduleId = pair.first
                    val moduleVersion = pair.second

                    // A first sighting records the version and type; a higher version deletes the
                    // copy recorded so far, a lower one deletes this name, and an equal version
                    // deletes nothing.
                    if (!moduleList.containsKey(moduleId)) {
                        moduleList[moduleId] = Pair(moduleVersion, type(configName))
                    } else if (moduleList[moduleId]!!.first < moduleVersion) {
                        val mIsFileType = moduleList[moduleId]!!.second == 2
                        val dbTailName = if (mIsFileType) ".fc" else ""
                        // Builds the older name by cutting the version digits and any ".fc" tail
                        // from this name and appending the stored version; e.g. a name ending
                        // "12.fc" with stored version 9 becomes the same prefix ending "9.fc".
                        val oldConfigName = configName.substring(
                            0,
                            configName.length - "$moduleVersion".length - dbTailName.length
                        ) + moduleList[moduleId]!!.first +
                                dbTailName
                        deleteFileOrDatabase(context, oldConfigName, moduleList[moduleId]!!.second)
                        moduleList[moduleId] = Pair(moduleVersion, type(configName))
                    } else if (moduleList[moduleId]!!.first != moduleVersion) {
                        print("delete old data source: $configName", "DataSource")
                        deleteFileOrDatabase(context, configName, moduleList[moduleId]!!.second)
                    }

                    // Each module id is registered once per scan; later copies of the same id only
                    // affect the deletions above.
                    if (!configList.contains(moduleId)) {
                        configList.add(moduleId)
                        val oldVersion = controller.spConfig().getInt(moduleId.toString(), 0)
                        // The preference is overwritten only when it is not newer than the version
                        // on disk, so a higher stored version stays.
                        if (oldVersion <= moduleVersion) {
                            controller.spConfig()
                                .edit()
                                .putInt(moduleId.toString(), moduleVersion)
                                .apply()
                        }
                    }
                } else {
                    // Other-condition copies are collected here rather than deleted at once; their
                    // removal waits for clearOtherConditionsConfig after an update.
                    otherConditionModule.add(configName)
                }

            }
        } catch (e: Exception) {
            controller.onUnexpectedException(e.message ?: "", e)
        }
        print("clean old cloud config and rest is $configList", "DataSource")
        return configList.associate { Pair(it, moduleList[it]?.second ?: 1) }
    }

    /**
     * Stored version of a module, 0 when none has been saved.
     */
    private fun configVersion(moduleId: Long) = controller.spConfig().getInt(moduleId.toString(), 0)

    internal fun print(str: Any, tag: String = "DataSourceManager") {
        logger.d("$tag($productId)", str.toString())
    }

    /**
     * Any name containing ".fc" anywhere is treated as a file (2); all others are treated as a
     * database (1).
     */
    private fun type(configName: String) = if (!configName.contains(".fc")) 1 else 2

    internal fun changeConditions(dimen: Int) {
        this.dimen = dimen
    }

    internal fun matchConditionsMap() = matchConditions.toMap()

    /**
     * Product version saved under paramsMd5, 0 before any has been stored.
     */
    fun productVersion() = controller.spConfig().getInt(paramsMd5, 0)

    /**
     * Runs the scan on Scheduler.executor and invokes callback on that executor's thread, not the
     * caller's.
     */
    internal fun validateLocalConfigsAsync(context: Context, callback: (Map<Long, Int>) -> Unit) {
        Scheduler.executor().execute {
            callback(validateLocalModule(context))
        }
    }

    companion object {

        /**
         * The only way to construct an instance; sampleRatio defaults to 0 and is passed to each
         * download's stat.
         */
        internal fun create(
            controller: ICloudConfigCtrl,
            productId: Long,
            sampleRatio: Int = 0,
            configUpdateUrl: String,
            matchConditions: MatchConditions
        ): DataSourceManager {
            return DataSourceManager(
                controller,
                productId,
                sampleRatio,
                configUpdateUrl,
                matchConditions
            )
        }
    }
}
