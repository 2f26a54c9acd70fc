/*
 * Receives plans; offer tells whether this plan was accepted.
 */
package app.connection

interface ResultSink {
    fun offer(task: ConnectPlan): Boolean
}
