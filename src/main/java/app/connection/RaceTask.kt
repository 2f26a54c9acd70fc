/*
 * Callback for one racing attempt, which reports its plan to the sink.
 */
package app.connection

import java.io.IOException

fun interface RaceTask {
    @Throws(IOException::class)
    fun execute(resultSink: ResultSink)
}
