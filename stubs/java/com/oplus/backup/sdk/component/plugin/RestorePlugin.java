// Stand-in for the device vendor's backup SDK com.oplus.backup.sdk.component.plugin.RestorePlugin: a
// plugin the backup host runs to read the app's data back from the restore root.
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class RestorePlugin extends BRPlugin {

    public abstract void onRestore(Bundle bundle);

    /** Opens the file at path for reading, or gives null when there is none. */
    public FileDescriptor getFileDescriptor(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            openFiles.add(in);
            return in.getFD();
        } catch (IOException e) {
            return null;
        }
    }
}
