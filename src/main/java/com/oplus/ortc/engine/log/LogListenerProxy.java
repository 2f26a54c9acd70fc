/*
 * Funnels log lines from two sources into one LogLevel scale and hands each line to log. The two
 * sources are the Loggable callback and the mediasoup Logger handler. log forwards a line to the
 * registered OrtcLogListener when its level's ordinal is at or above the listen level. It prints
 * the line to the Android log in 2048-character chunks, unless the line was forwarded and SDK
 * printing is disabled. The three listener fields are set together by setLogListener and read on
 * every log call.
 */
package com.oplus.ortc.engine.log;

import android.util.Log;

import com.oplus.ortc.Loggable;
import com.oplus.ortc.Logging;
import com.oplus.ortc.mediasoup.Logger;

public class LogListenerProxy implements Loggable, Logger.LogHandlerInterface {

    public static final String BUILD_TYPE_DEBUG = "debug";
    /**
     * Forwarding happens only when both mLogListener and mListenLevel are non-null; with either
     * null, every printable line still goes to the Android log.
     */
    public OrtcLogListener mLogListener   = null;
    public LogLevel        mListenLevel   = null;
    public boolean         mDisableSdkLogPrint = false;

    @Override
    public void OnLog(Logger.LogLevel logLevel, String s, String msg) {
        log(getLogLevel(logLevel), s, msg);
    }

    @Override
    public void onLogMessage(String msg, Logging.Severity logSeverity, String s) {
        // This callback passes the message first and the tag last, unlike OnLog, so the arguments
        // are reordered before calling log.
        LogLevel level;
        level = getLogLevel(logSeverity);
        log(level, s, msg);
    }

    public void setLogListener(OrtcLogListener logListener, LogLevel listenLevel, boolean disableSdkLogPrint) {
        mLogListener = logListener;
        mListenLevel = listenLevel;
        mDisableSdkLogPrint = disableSdkLogPrint;
    }

    private LogLevel getLogLevel(Logging.Severity severity) {
        // LS_INFO_OPLUS maps to LOG_INFO while plain LS_INFO drops to LOG_DEBUG; null and any
        // unlisted severity give LOG_NONE, which log never prints to the Android log.
        if (severity == null) {
            return LogLevel.LOG_NONE;
        }

        LogLevel level = LogLevel.LOG_NONE;
        switch(severity) {
            case LS_ERROR:
                level = LogLevel.LOG_ERROR;
                break;
            case LS_WARNING:
                level = LogLevel.LOG_WARN;
                break;
            case LS_INFO_OPLUS:
                level = LogLevel.LOG_INFO;
                break;
            case LS_INFO:
                level = LogLevel.LOG_DEBUG;
                break;
            case LS_VERBOSE:
                level = LogLevel.LOG_VERBOSE;
                break;
        }

        return level;
    }

    private LogLevel getLogLevel(Logger.LogLevel logLevel) {
        // LOG_TRACE is raised to LOG_INFO; null and any unlisted level give LOG_NONE.
        if (logLevel == null) {
            return LogLevel.LOG_NONE;
        }

        LogLevel level = LogLevel.LOG_NONE;
        switch (logLevel) {
            case LOG_ERROR:
                level = LogLevel.LOG_ERROR;
                break;
            case LOG_WARN:
                level = LogLevel.LOG_WARN;
                break;
            case LOG_DEBUG:
                level = LogLevel.LOG_DEBUG;
                break;
            case LOG_TRACE:
                level = LogLevel.LOG_INFO;
                break;
        }

        return level;
    }

    private void log(LogLevel level, String tag, String msg) {
        // The threshold compares enum ordinals, so it depends on the declaration order of
        // LogLevel's constants.
        if (mLogListener != null && mListenLevel != null && level.ordinal() >= mListenLevel.ordinal()) {
            mLogListener.onLog(level, tag, msg);
            // The early return only skips printing for lines that were forwarded; lines below the
            // listen level are still printed.
            if(mDisableSdkLogPrint) {
                return;
            }
        }

        // Long messages are split into 2048-character chunks
        switch (level) {
            // LOG_VERBOSE lines are never written to the Android log, whether or not they were
            // forwarded.
            case LOG_VERBOSE:
                break;
            case LOG_DEBUG:
                // msg must be non-null here. For a 5000-character message i takes 0, 2048 and
                // 4096, giving chunks of 2048, 2048 and 904 characters; an empty message prints
                // nothing.
                for (int i = 0; i < msg.length(); i+=2048) {
                    Log.d(tag, msg.substring(i, Math.min(msg.length(), i + 2048)));
                }
                break;
            case LOG_INFO:
                for (int i = 0; i < msg.length(); i+=2048) {
                    Log.i(tag, msg.substring(i, Math.min(msg.length(), i + 2048)));
                }
                break;
            case LOG_WARN:
                for (int i = 0; i < msg.length(); i+=2048) {
                    Log.w(tag, msg.substring(i, Math.min(msg.length(), i + 2048)));
                }
                break;
            case LOG_ERROR:
                for (int i = 0; i < msg.length(); i+=2048) {
                    Log.e(tag, msg.substring(i, Math.min(msg.length(), i + 2048)));
                }
                break;
            case LOG_NONE:
                break;
        }
    }
}
