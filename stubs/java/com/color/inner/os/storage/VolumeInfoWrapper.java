// Stand-in for the device vendor's inner API com.color.inner.os.storage.VolumeInfoWrapper: wraps the
// platform's VolumeInfo.
package com.color.inner.os.storage;

import android.os.storage.VolumeInfo;

public class VolumeInfoWrapper {

    final VolumeInfo volumeInfo;

    VolumeInfoWrapper(VolumeInfo volumeInfo) {
        this.volumeInfo = volumeInfo;
    }
}
