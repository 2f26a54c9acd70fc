// Stand-in for the device vendor's backup SDK com.oplus.backup.sdk.host.listener.ProgressHelper: the
// keys of the progress and result bundles plugins hand to the host.
package com.oplus.backup.sdk.host.listener;

import android.os.Bundle;

public class ProgressHelper {

    public static final String KEY_MAX_COUNT = "br:maxCount";
    public static final String KEY_COMPLETED_COUNT = "br:completedCount";
    public static final String KEY_BR_RESULT = "br:result";

    public static void putMaxCount(Bundle bundle, int maxCount) {
        bundle.putInt(KEY_MAX_COUNT, maxCount);
    }

    public static void putCompletedCount(Bundle bundle, int completedCount) {
        bundle.putInt(KEY_COMPLETED_COUNT, completedCount);
    }

    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt(KEY_BR_RESULT, result);
    }
}
