// Stand-in for the device vendor's backup SDK service base com.oplus.backup.sdk.component.BRPluginService,
// doing the backup host's part. The app names its plugins in the service's manifest meta-data
// ("backup_plugin", "restore_plugin": class names). A start intent with ACTION_BACKUP or
// ACTION_RESTORE (EXTRA_ROOT_PATH: the backup root, by default the folder "backup" in the app's files)
// runs that plugin through prepare, backup or restore, and destroy, off the main thread; backup() and
// restore() do the same on the calling thread and give the plugin's final result bundle.
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.plugin.BRPlugin;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;

import java.io.File;

public class BRPluginService extends Service {

    private static final String TAG = "BRPluginService";
    public static final String ACTION_BACKUP = "com.oplus.backup.sdk.action.BACKUP";
    public static final String ACTION_RESTORE = "com.oplus.backup.sdk.action.RESTORE";
    public static final String EXTRA_ROOT_PATH = "root_path";
    public static final String META_BACKUP_PLUGIN = "backup_plugin";
    public static final String META_RESTORE_PLUGIN = "restore_plugin";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (!ACTION_BACKUP.equals(action) && !ACTION_RESTORE.equals(action)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String rootExtra = intent.getStringExtra(EXTRA_ROOT_PATH);
        File root = rootExtra != null ? new File(rootExtra) : new File(getFilesDir(), "backup");
        new Thread(() -> {
            try {
                Bundle result = ACTION_BACKUP.equals(action) ? backup(root) : restore(root);
                Log.i(TAG, action + " done: " + result);
            } catch (RuntimeException e) {
                Log.e(TAG, action + " failed", e);
            } finally {
                stopSelf(startId);
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    public Bundle backup(File root) {
        BackupPlugin plugin = (BackupPlugin) createPlugin(META_BACKUP_PLUGIN);
        start(plugin, root);
        try {
            plugin.onPrepare(new Bundle());
            plugin.onBackup(new Bundle());
            return plugin.onDestroy(new Bundle());
        } finally {
            plugin.closeFiles();
        }
    }

    public Bundle restore(File root) {
        RestorePlugin plugin = (RestorePlugin) createPlugin(META_RESTORE_PLUGIN);
        start(plugin, root);
        try {
            plugin.onPrepare(new Bundle());
            plugin.onRestore(new Bundle());
            return plugin.onDestroy(new Bundle());
        } finally {
            plugin.closeFiles();
        }
    }

    private void start(BRPlugin plugin, File root) {
        String path = root.getAbsolutePath();
        plugin.onCreate(this, progress -> Log.d(TAG, "progress " + progress), new BREngineConfig(path, path));
    }

    private BRPlugin createPlugin(String metaKey) {
        String className = null;
        try {
            Bundle meta = getPackageManager()
                    .getServiceInfo(new ComponentName(this, getClass()), PackageManager.GET_META_DATA).metaData;
            className = meta != null ? meta.getString(metaKey) : null;
        } catch (PackageManager.NameNotFoundException e) {
            // Not declared: no plugin is named.
        }
        if (className == null) {
            throw new IllegalStateException("No " + metaKey + " named in the meta-data of " + getClass().getName());
        }
        try {
            return (BRPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
