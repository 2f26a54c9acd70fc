/*
 * Turns a downloaded gzip package into a local config. A database config goes to the app's
 * database path, and a file config goes into the root folder under the ".fc" name. Each task
 * builds the name from the item's id, version and paramsMd5, then unpacks and returns the name.
 * Its execute runs process on the calling thread through RealExecutor, so LogicDispatcher counts
 * the id as running meanwhile.
 */
package com.heytap.baselib.cloudctrl.database

import android.content.Context
import com.heytap.baselib.cloudctrl.stat.TaskStat
import java.io.File
import java.util.zip.GZIPInputStream

/** Unpacks a downloaded database config into the app's database folder; gives its name. */
class DatabaseHandleCloudTask(
    private val context: Context,
    private val downRet: NetSourceDownRet,
    private val stat: TaskStat?,
    private val paramsMd5: String
) : ICloudStepTask<NetSourceDownRet, String> {

    override fun process(): Result<String> {
        val item = downRet.updateConfig
        // id and version must be set. A null throws before anything is written.
        val name = databaseName(item.id!!, item.version!!, paramsMd5)
        unpack(downRet, context.getDatabasePath(name), stat)
        return Result(name)
    }

    override fun configId(): String = downRet.updateConfig.id.toString()

    /**
     * data is never null here, since process always returns the name.
     */
    fun execute(): String = RealExecutor(this).execute().data!!
}

/** Unpacks a downloaded file config into the config folder; gives its name. */
class FileHandleCloudTask(
    private val rootDir: File,
    private val downRet: NetSourceDownRet,
    private val stat: TaskStat?,
    private val paramsMd5: String
) : ICloudStepTask<NetSourceDownRet, String> {

    override fun process(): Result<String> {
        val item = downRet.updateConfig
        val name = fileConfigName(item.id!!, item.version!!, paramsMd5)
        unpack(downRet, File(rootDir, name), stat)
        return Result(name)
    }

    override fun configId(): String = downRet.updateConfig.id.toString()

    fun execute(): String = RealExecutor(this).execute().data!!
}

/** Gunzips the downloaded package to [target] and removes the download. */
private fun unpack(downRet: NetSourceDownRet, target: File, stat: TaskStat?) {
    // Step 2 marks the start of unpacking and step 3 its success.
    stat?.setTaskStep(2)
    val source = File(downRet.tempConfigFile!!)
    try {
        target.parentFile?.mkdirs()
        source.inputStream().use { raw -> GZIPInputStream(raw).use { input -> target.outputStream().use { input.copyTo(it) } } }
        stat?.setTaskStep(3)
    } catch (e: Exception) {
        stat?.onException(e)
        // The partly written output is removed, so no broken config is left under a valid name.
        target.delete()
        throw e
    } finally {
        // The download is deleted whether unpacking succeeds or fails.
        source.delete()
    }
}
