/*
 * Checks that two share-screen preferences survive a backup and restore round trip through the
 * backup plugin service under Robolectric. The test makes sure the dependency graph holds what the
 * restore path needs, then sets known values and backs them up into a folder under the app's files
 * directory. It then resets the values, restores from that same folder and expects the originals
 * back.
 */
package com.coloros.sharescreen.backup

import app.account.TokenSource
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import app.account.JsonCallback
import com.coloros.sharescreen.common.utils.PreferenceKeys
import com.oplus.backup.sdk.host.listener.ProgressHelper
import com.oplus.sharescreen.data.account.AccountManager
import com.oplus.sharescreen.data.config.DeviceConfig
import com.oplus.sharescreen.data.request.RequestRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import statement.StatementRepository
import java.io.File

/** The backup plugin service writes the settings under the backup root and restores them. */
@RunWith(RobolectricTestRunner::class)
class ShareScreenBackupTest {

    @Test
    fun backupThenRestoreBringsSettingsBack() {
        // The app's module (di/AppModuleKt) joins the Application's Koin start once all its classes
        // build; until then the lines the backup uses are loaded here.
        if (GlobalContext.get().getOrNull<JsonCallback>() == null) {
            // Loaded only when no JsonCallback is bound yet, so a graph that already has one keeps
            // its own definitions; each single is bound to its interface type so the get() calls
            // further down resolve to it.
            loadKoinModules(module {
                single<TokenSource> { AccountManager() }
                single<DeviceInfoProvider> { DeviceConfig(get()) }
                single<RequestApi> { RequestRepository(get()) }
                single { StatementRepository(get(), get()) }
                single<JsonCallback> { RestoreDataParser(get(), get(), get(), get()) }
            })
        }
        // Backup and restore both take this one root, so the restore reads exactly the files the
        // backup wrote.
        val root = File(RuntimeEnvironment.getApplication().filesDir, "backup")
        val service = Robolectric.setupService(ShareScreenBRPluginService::class.java)
        // Values other than the reset ones (0 and false) are set before the backup, so a working
        // restore can be told apart from one that did nothing.
        PreferenceKeys.receiveWho = 2
        PreferenceKeys.isHideNotification = true
        service.backup(root)
        // The settings land at this fixed path under the root; the check only looks for the
        // receive-who key name in the file's text, not for its value.
        val file = File(root, "Setting/ShareScreen/share_screen_backup.xml")
        assertTrue(file.readText().contains("sp_setting_receive_who"))

        // Reset before restoring: if the restore did nothing, the checks below would see 0 and
        // false and fail.
        PreferenceKeys.receiveWho = 0
        PreferenceKeys.isHideNotification = false
        val result = service.restore(root)
        // The returned Bundle must count exactly one completed item under the progress helper's
        // completed-count key.
        assertEquals(1, result.getInt(ProgressHelper.KEY_COMPLETED_COUNT))
        assertEquals(2, PreferenceKeys.receiveWho)
        assertEquals(true, PreferenceKeys.isHideNotification)
    }
}
