package logger

import org.koin.core.logger.Level

/**
 *
 * A Silent [Level.NONE] display for Koin.
 * You can provide logs if you wish, implementing the display function.
 */
class SilentLogger : LevelLogger(Level.NONE) {

    /**
     * The empty body discards every message that passes the NONE level check.
     */
    override fun display(level: Level, msg: String) {

    }
}
