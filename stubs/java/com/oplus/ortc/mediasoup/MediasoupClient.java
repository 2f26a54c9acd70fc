// Stand-in for the mediasoup client's MediasoupClient (the libmediasoupclient Android API under
// com.oplus.ortc.mediasoup): initialisation routes the engine's log lines to the given Loggable.
package com.oplus.ortc.mediasoup;

import android.content.Context;

import com.oplus.ortc.ContextUtils;
import com.oplus.ortc.Loggable;
import com.oplus.ortc.Logging;

public class MediasoupClient {
    private static volatile String sFieldTrials = "";

    public static void initialize(Context context, String fieldTrials, Loggable loggable, Logging.Severity severity) {
        ContextUtils.initialize(context);
        sFieldTrials = fieldTrials == null ? "" : fieldTrials;
        if (loggable != null) {
            Logging.injectLoggable(loggable, severity);
        }
    }

    public static String version() {
        return "3.4.0";
    }
}
