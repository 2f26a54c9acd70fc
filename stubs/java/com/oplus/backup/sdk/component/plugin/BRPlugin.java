// Stand-in for the common part of the device vendor's backup SDK plugins (BackupPlugin,
// RestorePlugin): what the host hands a plugin in onCreate, and the files it opens for it.
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BRPlugin {

    protected BREngineConfig bREngineConfig;
    private BRPluginHandler pluginHandler;
    final List<Closeable> openFiles = new ArrayList<>();

    public void onCreate(Context context, BRPluginHandler brPluginHandler, BREngineConfig config) {
        this.pluginHandler = brPluginHandler;
        this.bREngineConfig = config;
    }

    public BRPluginHandler getPluginHandler() {
        return pluginHandler;
    }

    public BREngineConfig getBREngineConfig() {
        return bREngineConfig;
    }

    public abstract Bundle onPrepare(Bundle bundle);

    public abstract Bundle onPreview(Bundle bundle);

    public abstract void onPause(Bundle bundle);

    public abstract void onContinue(Bundle bundle);

    public abstract void onCancel(Bundle bundle);

    public abstract Bundle onDestroy(Bundle bundle);

    /** Closes the files opened for the plugin; the host calls it once the plugin is done. */
    public void closeFiles() {
        for (Closeable file : openFiles) {
            try {
                file.close();
            } catch (IOException e) {
                // Already closed by the plugin.
            }
        }
        openFiles.clear();
    }
}
