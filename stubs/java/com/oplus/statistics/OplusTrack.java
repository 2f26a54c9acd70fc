// Stand-in for the device vendor's statistics SDK com.oplus.statistics.OplusTrack. This device has no
// statistics service to upload to: events are written to the log and go no further.
package com.oplus.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OplusTrack {

    private static final String TAG = "OplusTrack";

    public static void init(Context context, OTrackConfig config) {
    }

    public static void onCommon(Context context, String appId, String eventId, Map<String, String> logMap) {
        Log.d(TAG, appId + " " + eventId + " " + logMap);
    }
}
