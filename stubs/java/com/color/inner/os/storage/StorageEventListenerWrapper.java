// Stand-in for the device vendor's inner API com.color.inner.os.storage.StorageEventListenerWrapper:
// the storage callbacks, fed by a platform StorageEventListener.
package com.color.inner.os.storage;

import android.os.storage.StorageEventListener;
import android.os.storage.VolumeInfo;

public class StorageEventListenerWrapper {

    final StorageEventListener listener = new StorageEventListener() {
        @Override
        public void onStorageStateChanged(String path, String oldState, String newState) {
            StorageEventListenerWrapper.this.onStorageStateChanged(path, oldState, newState);
        }

        @Override
        public void onVolumeStateChanged(VolumeInfo vol, int oldState, int newState) {
            StorageEventListenerWrapper.this.onVolumeStateChanged(new VolumeInfoWrapper(vol), oldState, newState);
        }
    };

    public void onStorageStateChanged(String path, String oldState, String newState) {
    }

    public void onVolumeStateChanged(VolumeInfoWrapper vol, int oldState, int newState) {
    }
}
