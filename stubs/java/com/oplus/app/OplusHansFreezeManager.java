// Stand-in for the device vendor's background-freeze service com.oplus.app.OplusHansFreezeManager.
// This device freezes no background apps, so a request to keep running always succeeds at once.
package com.oplus.app;

import android.content.Context;

public class OplusHansFreezeManager {

    private static final OplusHansFreezeManager INSTANCE = new OplusHansFreezeManager();

    public static OplusHansFreezeManager getInstance() {
        return INSTANCE;
    }

    public void keepBackgroundRunning(Context context, String reason, boolean keep, IOplusProtectConnection connection) {
        if (connection != null) {
            connection.onSuccess();
        }
    }
}
