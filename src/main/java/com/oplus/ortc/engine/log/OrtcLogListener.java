package com.oplus.ortc.engine.log;

/**
 * Receives the engine's log lines at or above the level it was set with.
 */
public interface OrtcLogListener {
    void onLog(LogLevel level, String tag, String message);
}
