// Stand-in for the device vendor's backup SDK com.oplus.backup.sdk.component.plugin.BackupPlugin: a
// plugin the backup host runs to write the app's data under the backup root.
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BackupPlugin extends BRPlugin {

    public abstract void onBackup(Bundle bundle);

    /** Creates (or empties) the file at path, with its folders, and opens it for writing. */
    public FileDescriptor getFileDescriptor(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return null;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            openFiles.add(out);
            return out.getFD();
        } catch (IOException e) {
            return null;
        }
    }
}
