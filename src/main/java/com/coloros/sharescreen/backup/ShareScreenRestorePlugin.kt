/*
 * Restores the screen-share settings during a backup-and-restore run. onPrepare and onPreview
 * report a fixed total of one item, onRestore reads one backup file under the engine's restore
 * root and hands its text to an injected JsonCallback, and onDestroy reports the final result. Two
 * fields carry state between these calls. isCanceled, set by onCancel, makes a later onRestore
 * skip the file and turns the final result into the cancelled code. completedCount goes up only
 * when the file was read and parsed without an exception.
 */
package com.coloros.sharescreen.backup

import android.content.Context
import android.os.Bundle
import com.coloros.sharescreen.common.utils.LogUtil
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.RestorePlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.account.JsonCallback
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.nio.charset.StandardCharsets

class ShareScreenRestorePlugin : RestorePlugin(),
    KoinComponent {
    // cancel 标记
    private var isCanceled = false

    // 最大迁移次数
    private val maxCount: Int
        get() = MAX_COUNT

    // 已完成次数
    private var completedCount = 0

    /**
     * Resolved lazily from Koin on first use in restoreFromXml, and it receives the whole file
     * content as one string.
     */
    private val restoreDataParser: JsonCallback by inject()

    override fun onCreate(context: Context, brPluginHandler: BRPluginHandler, config: BREngineConfig) {
        super.onCreate(context, brPluginHandler, config)
        LogUtil.i(TAG, "onCreate()")
    }

    override fun onPrepare(bundle: Bundle): Bundle {
        LogUtil.i(TAG, "onPrepare()")
        val result = Bundle()
        ProgressHelper.putMaxCount(result, maxCount)
        return result
    }

    override fun onRestore(bundle: Bundle) {
        LogUtil.i(TAG, "onRestore() isCanceled=$isCanceled")
        // If a cancel arrives before this call, the file read and the progress update are both
        // skipped, so onDestroy then reports 0 of 1.
        if (!isCanceled) {
            // 1.从xml文件恢复数据
            restoreFromXml()
            // 用户进度通知
            val result = Bundle()
            ProgressHelper.putMaxCount(result, maxCount)
            ProgressHelper.putCompletedCount(result, completedCount)
            // Sends max 1 with completed 1 on success or 0 on failure; nothing is sent when
            // pluginHandler is null.
            pluginHandler?.updateProgress(result)
        }
    }

    override fun onCancel(bundle: Bundle) {
        isCanceled = true
    }

    override fun onPause(bundle: Bundle) {
    }

    override fun onContinue(bundle: Bundle) {
    }

    override fun onDestroy(bundle: Bundle): Bundle {
        LogUtil.i(TAG, "onDestroy()")
        val result = Bundle()
        // 3 : 已取消, 1 : 成功
        ProgressHelper.putBRResult(result, if (isCanceled) 3 else 1)
        ProgressHelper.putMaxCount(result, maxCount)
        ProgressHelper.putCompletedCount(result, completedCount)
        return result
    }

    /**
     * 保留
     * @return Bundle
     */
    override fun onPreview(bundle: Bundle): Bundle {
        val result = Bundle()
        ProgressHelper.putMaxCount(result, maxCount)
        return result
    }

    /**
     * 从xml文件恢复数据
     */
    private fun restoreFromXml() {
        LogUtil.i(TAG, "restoreFromXml()")
        // Without a restore root nothing is read and completedCount stays 0.
        val restoreRootPath = getBREngineConfig()?.restoreRootPath ?: return
        // 获取恢复文件路径
        val pspBackupPath = restoreRootPath + File.separator + SETTING_DIR + File.separator + SHARE_SCREEN_DIR + File.separator + XML_NAME
        LogUtil.d(TAG, "restoreFromXml() path=$pspBackupPath")

        val fileDescriptor = getFileDescriptor(pspBackupPath)
        LogUtil.d(TAG, "restoreFromXml() fileDescriptor=$fileDescriptor")
        if (null != fileDescriptor) {
            var inputStream: FileInputStream? = null
            var outputStream: ByteArrayOutputStream? = null
            try {
                // 将FileDescriptor转换为FileInputStream
                inputStream = FileInputStream(fileDescriptor)
                outputStream = ByteArrayOutputStream()
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var read: Int
                // Copies in 512-byte chunks until read returns -1. A 1300-byte file takes reads of
                // 512, 512 and 276, then a final -1.
                while (inputStream.read(buffer, 0, DEFAULT_BUFFER_SIZE).also { read = it } != -1) {
                    outputStream.write(buffer, 0, read)
                }
                // Decodes the whole file as UTF-8 only after all bytes are collected, so a
                // multibyte character split across a chunk boundary is still decoded correctly.
                val data = outputStream.toString(StandardCharsets.UTF_8.name())
                restoreDataParser.parseJson(data)
                // Counted only after parseJson returns; if it throws, this line is skipped and the
                // exception is just logged.
                completedCount++
            } catch (e: Exception) {
                LogUtil.w(TAG, "restoreFromXml() exception=$e")
            } finally {
                // Close failures are only logged, so cleanup never propagates an exception out of
                // onRestore.
                try {
                    inputStream?.close()
                    outputStream?.close()
                } catch (e: Exception) {
                    LogUtil.w(TAG, "restoreFromXml() close exception=$e")
                }
            }
        }
    }

    companion object {
        private const val TAG = "BR_RestorePlugin"
        private const val MAX_COUNT = 1
        private const val DEFAULT_BUFFER_SIZE = 512
        private const val SETTING_DIR = "Setting"
        private const val SHARE_SCREEN_DIR = "ShareScreen"
        private const val XML_NAME = "share_screen_backup.xml"
    }
}
