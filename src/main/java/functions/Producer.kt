package functions

/**
 * A function that produces a value only when called, as LevelLogger.logLazy takes its message.
 */
typealias Producer<T> = () -> T
