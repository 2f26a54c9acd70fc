// Stand-in for the media engine's ContextUtils (WebRTC API under com.oplus.ortc): keeps the
// application context for the engine.
package com.oplus.ortc;

import android.content.Context;

public class ContextUtils {
    private static Context sApplicationContext;

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application context cannot be null");
        }
        sApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
