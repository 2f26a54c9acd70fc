package logger

import functions.Producer
import org.koin.core.logger.Level

/**
 *
 * Logger display for Koin
 *
 */
abstract class LevelLogger(
    var level: Level
) {

    /**
     * display runs only when the message level passes isLoggable.
     */
    fun log(level: Level, msg: String) {
        if (isLoggable(level)) display(level, msg)
    }

    /**
     * Compares by enum order, so with level INFO an ERROR message passes and a DEBUG one is
     * dropped.
     */
    fun isLoggable(level: Level): Boolean = this.level <= level

    fun debug(msg: String) = log(Level.DEBUG, msg)

    fun error(msg: String) = log(Level.ERROR, msg)

    fun info(msg: String) = log(Level.INFO, msg)

    /**
     * Allow to display a log at a given display
     * @param level - log's Level
     * @param msg - message
     */
    abstract fun display(level: Level, msg: String)

    /**
     * Is at given level
     */
    fun isAtLevel(lvl: Level): Boolean = level <= lvl

    /**
     * Display log
     * @param lvl : log's level
     * @param msg : msg producer
     */
    fun logLazy(lvl: Level, msg: Producer<String>) = if (isAtLevel(lvl)) log(lvl, msg()) else Unit
}
