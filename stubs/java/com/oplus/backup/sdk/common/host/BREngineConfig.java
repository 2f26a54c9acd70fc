// Stand-in for the device vendor's backup SDK com.oplus.backup.sdk.common.host.BREngineConfig: where
// the backup host keeps the files of a backup and reads them back on restore.
package com.oplus.backup.sdk.common.host;

public class BREngineConfig {

    private final String backupRootPath;
    private final String restoreRootPath;

    public BREngineConfig(String backupRootPath, String restoreRootPath) {
        this.backupRootPath = backupRootPath;
        this.restoreRootPath = restoreRootPath;
    }

    public String getBackupRootPath() {
        return backupRootPath;
    }

    public String getRestoreRootPath() {
        return restoreRootPath;
    }
}
