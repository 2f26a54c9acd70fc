package com.heytap.baselib.cloudctrl.database

import android.content.Context
import android.content.SharedPreferences
import com.heytap.baselib.cloudctrl.bean.UpdateConfigItem
import com.heytap.baselib.net.ICloudHttpClient
import com.heytap.common.Logger
import java.io.File

/** What the data source needs of its controller. */
interface ICloudConfigCtrl {
    fun logger(): Logger

    /** Versions of the product and of each module are kept here. */
    fun spConfig(): SharedPreferences

    fun httpClient(): ICloudHttpClient

    /** The folder of file configs and downloads. */
    fun rootDir(): File

    fun debuggable(): Boolean

    /** Module [moduleId] has version [version] stored as [configName]. */
    fun onConfigItemLoaded(configItem: UpdateConfigItem, moduleId: Long, version: Int, configName: String)

    /** The first check for updates is over. */
    fun onInitialized()

    fun onUnexpectedException(msg: String, throwable: Throwable)

    fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)
}
