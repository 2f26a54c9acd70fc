package com.heytap.common

/**
 * Lowest level a [Logger] prints, in increasing order; LEVEL_NONE prints nothing.
 */
enum class LogLevel {
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_INFO,
    LEVEL_WARNING,
    LEVEL_ERROR,
    LEVEL_NONE
}
