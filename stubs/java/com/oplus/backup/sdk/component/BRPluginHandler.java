// Stand-in for the device vendor's backup SDK com.oplus.backup.sdk.component.BRPluginHandler: the
// host side a plugin reports its progress to.
package com.oplus.backup.sdk.component;

import android.os.Bundle;

public interface BRPluginHandler {

    void updateProgress(Bundle progress);
}
