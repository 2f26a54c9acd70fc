// Stand-in for the device vendor's inner API com.color.inner.os.storage.StorageManagerWrapper: hands
// each call on to the platform StorageManager.
package com.color.inner.os.storage;

import android.app.ActivityThread;
import android.content.Context;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

public class StorageManagerWrapper {

    private static StorageManager storageManager(Context context) {
        return context.getSystemService(StorageManager.class);
    }

    /** The volume's state, or null when the volume is not known. */
    public static Integer getVolumeState(Context context, String volumeId) {
        VolumeInfo volume = storageManager(context).findVolumeById(volumeId);
        return volume == null ? null : volume.getState();
    }

    /** The first volume on an SD card, or null when none is inserted. */
    public static VolumeInfoWrapper getSDCardVolumeInfo() {
        for (VolumeInfo volume : storageManager(ActivityThread.currentApplication()).getVolumes()) {
            DiskInfo disk = volume.getDisk();
            if (disk != null && disk.isSd()) {
                return new VolumeInfoWrapper(volume);
            }
        }
        return null;
    }

    public static void registerListener(Context context, StorageEventListenerWrapper listener) {
        storageManager(context).registerListener(listener.listener);
    }

    public static void unregisterListener(Context context, StorageEventListenerWrapper listener) {
        storageManager(context).unregisterListener(listener.listener);
    }
}
