/*
 * Backup-side plugin that writes one JSON item from BackupDataComposer into a file under the
 * engine's backup root. onPrepare opens the writer and reports a max count of one. onBackup writes
 * the item once unless cancelled and reports progress, and onDestroy closes the writer and reports
 * the result. completedCount, set by backupData, is the only progress value sent, so it is 0 when
 * no file could be opened or the write failed.
 */
package com.coloros.sharescreen.backup

import android.content.Context
import android.os.Bundle
import com.coloros.sharescreen.common.utils.LogUtils
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.BackupPlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.nio.charset.StandardCharsets

class ShareScreenBackupPlugin : BackupPlugin() {

    private var isCanceled = false
    /**
     * Null when no backup root was given or the file could not be opened; backupData then reports
     * 0.
     */
    private var writer: Writer? = null
    private val dataComposer: BackupDataComposer = BackupDataComposer()

    // 0表示失败，1表示成功
    private var completedCount = 0

    private val maxCount: Int
        get() = MAX_COUNT

    override fun onPrepare(bundle: Bundle): Bundle {
        LogUtils.debug(TAG, "onPrepare()")
        prepareBackupXml()
        return Bundle().apply {
            ProgressHelper.putMaxCount(this, maxCount)
        }
    }


    /**
     * 预览
     *  显示备份项
     */
    override fun onPreview(bundle: Bundle): Bundle {
        return Bundle().apply {
            ProgressHelper.putMaxCount(this, maxCount)
        }
    }


    override fun onBackup(bundle: Bundle) {
        LogUtils.debug(TAG, "onBackup() isCanceled=$isCanceled")
        // A cancel that arrives after this check does not stop the write.
        if (!isCanceled) {
            backupData()
            val backupBundle = Bundle()
            ProgressHelper.putMaxCount(backupBundle, maxCount)
            ProgressHelper.putCompletedCount(backupBundle, completedCount)
            pluginHandler?.updateProgress(backupBundle)
        }
    }

    private fun backupData(): Int {
        LogUtils.debug(TAG, "backupData()")
        try {
            // use closes the writer after this single write, so a second call would fail on the
            // closed writer and report 0.
            writer?.use {
                it.write(dataComposer.compose())
            }
            completedCount = if (writer != null) 1 else 0
        } catch (e: Throwable) {
            LogUtils.error(TAG, "backupData() exception=$e")
            completedCount = 0
        }
        return completedCount
    }

    private fun prepareBackupXml() {
        val backupDir = bREngineConfig?.backupRootPath
        backupDir ?: return
        // Target path: root/Setting/ShareScreen/share_screen_backup.xml.
        val path = "${backupDir}${File.separator}" +
                "Setting${File.separator}" +
                "ShareScreen${File.separator}share_screen_backup.xml"
        try {
            val fd = getFileDescriptor(path)
            writer = BufferedWriter(
                OutputStreamWriter(
                    FileOutputStream(fd),
                    StandardCharsets.UTF_8.name()
                )
            )
        } catch (e: Exception) {
            LogUtils.error(TAG, "prepareBackupXml() exception=$e")
        }
    }

    override fun onCancel(bundle: Bundle) {
        LogUtils.debug(TAG, "onCancel()")
        // Only sets the flag; it is checked at the start of onBackup and when choosing the result
        // in onDestroy.
        isCanceled = true
    }

    override fun onContinue(bundle: Bundle) {
    }

    override fun onPause(bundle: Bundle) {
    }

    override fun onCreate(
        context: Context,
        brPluginHandler: BRPluginHandler,
        config: BREngineConfig
    ) {
        super.onCreate(context, brPluginHandler, config)
        LogUtils.debug(TAG, "onCreate()")
    }

    override fun onDestroy(bundle: Bundle): Bundle {
        LogUtils.debug(TAG, "onDestroy()")
        // The writer may already be closed by backupData; runCatching ignores any failure of this
        // second close.
        runCatching { writer?.close() }
        val result = Bundle()
        // A cancelled run reports code 3 and any other run code 1, regardless of completedCount.
        ProgressHelper.putBRResult(
            result,
            if (isCanceled) 3
            else 1
        )
        ProgressHelper.putMaxCount(result, maxCount)
        ProgressHelper.putCompletedCount(result, completedCount)
        return result
    }

    companion object {
        private const val MAX_COUNT = 1
        private const val TAG = "BR_BackupPlugin"
    }
}
