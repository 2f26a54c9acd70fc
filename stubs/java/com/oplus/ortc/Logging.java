// Stand-in for the media engine's Logging (WebRTC API under com.oplus.ortc): hands each line to the
// injected Loggable when one is set and the severity passes, otherwise to android.util.Log.
package com.oplus.ortc;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_INFO_OPLUS, LS_WARNING, LS_ERROR, LS_NONE }

    private static volatile Loggable sLoggable;
    private static volatile Severity sLoggableSeverity = Severity.LS_NONE;

    public static void injectLoggable(Loggable loggable, Severity severity) {
        sLoggable = loggable;
        sLoggableSeverity = severity == null ? Severity.LS_NONE : severity;
    }

    public static void deleteInjectedLoggable() {
        sLoggable = null;
    }

    private static void log(Severity severity, String tag, String message) {
        final Loggable loggable = sLoggable;
        if (loggable != null) {
            if (severity.ordinal() >= sLoggableSeverity.ordinal()) {
                loggable.onLogMessage(message, severity, tag);
            }
            return;
        }
        // With no Loggable injected this falls back to android.util.Log; WebRTC instead uses
        // native logging when enabled, else java.util.logging.
        switch (severity) {
            case LS_ERROR: Log.e(tag, String.valueOf(message)); break;
            case LS_WARNING: Log.w(tag, String.valueOf(message)); break;
            case LS_INFO:
            case LS_INFO_OPLUS: Log.i(tag, String.valueOf(message)); break;
            default: Log.v(tag, String.valueOf(message)); break;
        }
    }

    public static void v(String tag, String message) { log(Severity.LS_VERBOSE, tag, message); }
    public static void d(String tag, String message) { log(Severity.LS_INFO, tag, message); }
    public static void i(String tag, String message) { log(Severity.LS_INFO_OPLUS, tag, message); }
    public static void w(String tag, String message) { log(Severity.LS_WARNING, tag, message); }
    public static void e(String tag, String message) { log(Severity.LS_ERROR, tag, message); }

    public static void w(String tag, String message, Throwable e) {
        log(Severity.LS_WARNING, tag, message + ": " + Log.getStackTraceString(e));
    }

    public static void e(String tag, String message, Throwable e) {
        log(Severity.LS_ERROR, tag, message + ": " + Log.getStackTraceString(e));
    }
}
