/*
 * Forwards Koin log messages to Logcat under the "[Koin]" tag, filtered by the configured level.
 */
package koinandroid

import android.util.Log
import logger.LevelLogger
import org.koin.core.logger.Level

/**
 * 将 Koin 日志输出到 Android Logcat。
 */
class AndroidKoinLogger(level: Level) : LevelLogger(level = level) {
    override fun display(level: Level, msg: String) {
        // Only messages at or above the configured level pass; any level not matched below is
        // written with Log.e.
        if (this.level <= level) {
            logToAndroid(msg, level)
        }
    }

    fun logToAndroid(msg: String, level: Level) {
        when (level) {
            Level.DEBUG -> Log.d("[Koin]", msg)
            Level.INFO -> Log.i("[Koin]", msg)
            Level.ERROR -> Log.e("[Koin]", msg)
            else -> Log.e("[Koin]", msg)
        }
    }
}
