/*
 * Adapts the storage manager wrapper to plain Java types, so callers receive volume state and SD
 * card volume info as Object. Listener registration turns two functional callbacks into a wrapper
 * listener. The Object that registerListenerCompat returns is the handle that must later go to
 * unregisterListenerCompat.
 */
package com.oplus.compat.os.storage;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.color.inner.os.storage.StorageEventListenerWrapper;
import com.color.inner.os.storage.StorageManagerWrapper;
import com.color.inner.os.storage.VolumeInfoWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Compat Android system native class: StorageManager
 */
public class StorageManagerNativeOplusCompat {

    public static Object getVolumeStateCompat(Context context, String volumeID) {

        return StorageManagerWrapper.getVolumeState(context, volumeID);

    }

    public static void unregisterListenerCompat(Context context, Object storageObject) {

        // The cast requires the object returned by registerListenerCompat; any other type throws
        // ClassCastException.
        StorageManagerWrapper.unregisterListener(context, (StorageEventListenerWrapper)storageObject);

    }

    public static Object getSDCardVolumeInfoCompat() {

        return StorageManagerWrapper.getSDCardVolumeInfo();

    }

    public static Object registerListenerCompat(Context context, Consumer<List<String>> storageChanged, BiConsumer<Object, List<Integer>> volumeStateChanged) {

        StorageEventListenerWrapper storageListener = new StorageEventListenerWrapper() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onStorageStateChanged(String diskId, String oldState, String newState) {
                // Packs the strings in fixed order, so the consumer reads index 0 as the disk ID,
                // 1 as the old state and 2 as the new state.
                List<String> params = new ArrayList<String>();
                params.add(diskId);
                params.add(oldState);
                params.add(newState);

                storageChanged.accept(params);
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onVolumeStateChanged(VolumeInfoWrapper vol, int oldState, int newState) {
                // Index 0 holds the old state and index 1 the new one, while the volume passes
                // through untyped.
                List<Integer> stateChanged = new ArrayList<Integer>();
                stateChanged.add(oldState);
                stateChanged.add(newState);

                volumeStateChanged.accept(vol, stateChanged);
            }
        };

        StorageManagerWrapper.registerListener(context, storageListener);

        // Callers must keep this listener, because unregistering needs the same instance.
        return storageListener;
    }


}
