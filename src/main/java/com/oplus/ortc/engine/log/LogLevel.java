package com.oplus.ortc.engine.log;

/**
 * Log levels from least to most severe; LOG_NONE lets nothing through. LogListenerProxy compares
 * ordinals, so the order matters.
 */
public enum LogLevel {
    LOG_VERBOSE,
    LOG_DEBUG,
    LOG_INFO,
    LOG_WARN,
    LOG_ERROR,
    LOG_NONE,
}
