/*
 * Tracks the configuration file for one module inside configDir. The file name is derived from the
 * module id, a version stored in SharedPreferences and md5. A listener, once registered, is told
 * the module id and the file when it is registered and when onModuleChanged switches this module
 * to another existing file. queryEntities returns no entities; it only refreshes the file lookup.
 */
package com.heytap.baselib.cloudctrl.impl

import android.content.SharedPreferences
import com.heytap.baselib.cloudctrl.api.EntityProvider
import com.heytap.baselib.cloudctrl.bean.CoreEntity
import com.heytap.baselib.cloudctrl.bean.EntityQueryParams
import com.heytap.baselib.cloudctrl.database.fileConfigName
import java.io.File

/**
 * 配置内容是文件类型的实现方式
 */
internal class EntityFileProvider(
    private val configDir: File,//配置文件存放目录
    private val module: Long, //模块ID
    private val mode: Int,    // 配置模式
    private var md5: String,  // 配置文件的谜底
    private val sp: SharedPreferences
) : EntityProvider<CoreEntity> {
    /**
     * Must be set before configFile, because findConfigFile matches on configName.
     */
    private var configName: String = configFileName()
    private var fileListener: ((Long, File) -> Unit)? = null
    private var configFile: File? = findConfigFile()

    /**
     * Runs only when no existing file is held. It recomputes the name from the current version and
     * searches again, and configFile may stay null.
     */
    private fun ensureDatabase() {
        if (!hasInit()) {
            configFileName().also {
                configName = it
                findConfigFile().also { file ->
                    this@EntityFileProvider.configFile = file
                    if (configFile?.exists() == true) {
                        configName = it
                    }
                }
            }
        }
    }

    /**
     * Matches only direct children with exactly configName. It returns null when the directory is
     * missing or listFiles returns null.
     */
    private fun findConfigFile(): File? {
        if (configDir.exists() && configDir.isDirectory) {
            return configDir.listFiles()?.firstOrNull {
                it.name == configName
            }
        }
        return null
    }

    /**
     * When no file was found, the listener still gets a File built from configDir and configName.
     */
    private fun notifyFileChanged() {
        fileListener?.invoke(
            module,
            configFile ?: File("$configDir${File.separator}$configName")
        )
    }

    fun observeFileChanged(fileListener: (Long, File) -> Unit) {
        // Registering the same listener object again does nothing, while a different one is
        // notified at once.
        if (this.fileListener != fileListener) {
            this.fileListener = fileListener
            notifyFileChanged()
        }
    }

    override fun onModuleChanged(
        moduleId: Long,
        changeType: Int,
        moduleName: String
    ) {
        if (module == moduleId) {
            // The existence check looks under the current name. After switching to moduleName, the
            // file is looked up again and may be null, in which case notifyFileChanged sends the
            // built path.
            findConfigFile()?.let {
                if (it.exists()) {
                    this.configName = moduleName
                    this.configFile = findConfigFile()
                    notifyFileChanged()
                }
            }
        }
    }

    override fun queryEntities(queryParams: EntityQueryParams): List<CoreEntity> {
        ensureDatabase()
        return listOf()
    }

    private fun configFileName() = fileConfigName(
        module,
        sp.getInt(module.toString(), 0),
        md5
    )

    override fun configId() = module

    /**
     * True only while a found file still exists.
     */
    override fun hasInit(): Boolean = (configFile != null)
            && (configFile?.exists() == true)

}
