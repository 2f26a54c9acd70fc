/*
 * Downloads a config package from the item's URL into downloadDir, checks its ECDSA signature
 * against publicKey, and copies the result to a new temp file. process runs downloadFile and then
 * checkAndCopyFile, and turns their outcome into a NetSourceDownRet. Any failure in either step
 * gives isDataValid false and a null path. Exceptions go to stat, which records step 0 for the
 * download and step 1 for the check. enqueue and execute both hand off to one RealExecutor,
 * created lazily and wrapping this task.
 */
package com.heytap.baselib.cloudctrl.database

import com.heytap.baselib.cloudctrl.bean.UpdateConfigItem
import com.heytap.baselib.cloudctrl.stat.TaskStat
import com.heytap.baselib.net.ICloudHttpClient
import com.heytap.baselib.net.IRequest
import com.heytap.baselib.utils.SecurityUtils
import java.io.File
import okio.buffer
import okio.sink
import okio.source

class NetSourceDownCloudTask(
    private val downloadDir: File, private val client: ICloudHttpClient,
    private val stat: TaskStat? = null, private val configItem: UpdateConfigItem, private val publicKey: String = ""
) : ICloudStepTask<UpdateConfigItem, NetSourceDownRet> {
    /**
     * Created on the first call to enqueue or execute; the anonymous subclass adds no members and
     * only builds RealExecutor with this task.
     */
    private val logic by lazy {
        object : RealExecutor<UpdateConfigItem, NetSourceDownRet>(this) {

        }
    }

    /**
     * Gives (true, new path) only when the file parses and the signature check passes. A null
     * path, a failed check or any exception gives (false, null), and in those cases the downloaded
     * file stays on disk.
     */
    private fun checkAndCopyFile(filePath: String?): Pair<Boolean, String?> {
        if (null != filePath) {
            try {
                stat?.setTaskStep(1)
                // Layout: length (counting the 12 header bytes), version, a skipped int, the data block, then the rest
                val source = File(filePath).source().buffer()
                val strLen = source.readInt()
                val version = source.readLong()
                source.readInt()
                // Because strLen counts the header, a strLen of 112 reads a 100-byte data block.
                val data = source.readByteArray(strLen - 12L)
                // All bytes after the data block are read as the signature input.
                val hash = source.readByteArray()
                source.close()

                val verifyResult = SecurityUtils.ECDSA.verify(hash, data, publicKey)
                if (!verifyResult) {
                    return false to null
                }
                // The timestamp plus the version keeps the names of successive temp files apart.
                val path = downloadDir.toString() + File.separator + "temp_config_" + System.currentTimeMillis() + "_" + version + ".gz"
                val sink = File(path).sink().buffer()
                sink.write(hash)
                sink.flush()
                sink.close()
                // The source file is deleted only after the new file has been written.
                File(filePath).delete()
                return true to path
            } catch (ex: Exception) {
                stat?.onException(ex)
            }
        }
        return false to null
    }

    /**
     * Returns null when url is null, when the response is not successful, or when an exception
     * occurs. A successful response with no body still returns a path, to an empty file.
     */
    private fun downloadFile(): String? {
        try {
            val url = configItem.url
            if (null != url) {
                stat?.setTaskStep(0)
                val req = IRequest.Builder().url(url).build()
                val response = client.sendRequest(req)
                if (response.isSuccess) {
                    val path = downloadDir.toString() + File.separator + "temp_file_" + System.currentTimeMillis() + "_" + configItem.id + ".gz"
                    val sink = File(path).sink().buffer()
                    response.body()?.let { sink.write(it) }
                    sink.flush()
                    sink.close()
                    return path
                }
            }
        } catch (ex: Exception) {
            stat?.onException(ex)
        }
        return null
    }

    override fun process(): Result<NetSourceDownRet> {
        // If downloadFile returns null, checkAndCopyFile returns (false, null) without reading
        // anything.
        val (isDataValid, tempConfigFile) = checkAndCopyFile(downloadFile())
        return Result(NetSourceDownRet(isDataValid, tempConfigFile, configItem))
    }

    override fun configId(): String {
        return configItem.id.toString()
    }

    fun enqueue(callback: Callback<NetSourceDownRet>) {
        logic.enqueue(callback)
    }

    fun execute(): NetSourceDownRet {
        // A result whose data is not a NetSourceDownRet throws ClassCastException here.
        return logic.execute().data as NetSourceDownRet
    }
}
