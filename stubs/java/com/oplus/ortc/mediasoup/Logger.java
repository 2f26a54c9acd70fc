// Stand-in for the mediasoup client's Logger (the libmediasoupclient Android API under
// com.oplus.ortc.mediasoup): the level and handler the client's own log lines go to.
package com.oplus.ortc.mediasoup;

public class Logger {
    public enum LogLevel { LOG_NONE, LOG_ERROR, LOG_WARN, LOG_DEBUG, LOG_TRACE }

    public interface LogHandlerInterface {
        void OnLog(LogLevel logLevel, String tag, String message);
    }

    private static volatile LogLevel sLevel = LogLevel.LOG_NONE;
    private static volatile LogHandlerInterface sHandler;

    public static void setLogLevel(LogLevel level) {
        sLevel = level;
    }

    public static void setHandler(LogHandlerInterface handler) {
        sHandler = handler;
    }

    static void log(LogLevel level, String tag, String message) {
        final LogHandlerInterface handler = sHandler;
        if (handler != null && level != LogLevel.LOG_NONE && level.ordinal() <= sLevel.ordinal()) {
            handler.OnLog(level, tag, message);
        }
    }
}
