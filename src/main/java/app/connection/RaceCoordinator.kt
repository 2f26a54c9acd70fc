/*
 * Races two connection attempts and returns whichever ConnectPlan arrives first. race schedules
 * both tasks on a private two-thread pool and blocks on a lock condition. A task reports success
 * through offer, which admits only the first plan, and reports failure by bumping a shared counter
 * under the same lock. The caller wakes when a plan is offered or both tasks have failed.
 */
package app.connection

import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http3.QuicTimeoutRetryException

class RaceCoordinator : ResultSink {
    // 1 once a plan has been offered
    private var state: Int = 0
    /**
     * Counts tasks that threw; only when it reaches 2 does result become a failing plan and the
     * waiter stop.
     */
    private var failureCount: Int = 0
    private val lock: Lock = ReentrantLock()
    private val condition: Condition = this.lock.newCondition()
    private var result: ConnectPlan = ConnectPlan.noOp
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(2)

    /**
     * Only the first call wins: it stores the plan, sets state to 1 and wakes race; later calls
     * return false and leave result unchanged.
     */
    override fun offer(result: ConnectPlan): Boolean {
        lock.lock()

        try {
            if (state != 0) {
                return false
            }

            state = 1
            this.result = result
            condition.signal()
        } finally {
            lock.unlock()
        }

        return true
    }

    /**
     * Runs [firstTask] at once and [delayTask] after [delay] ms unless a plan was offered by then.
     * Returns the first offered plan, or a failing plan once both tasks have thrown.
     */
    @Throws(IOException::class)
    fun race(timeout: Long, delay: Long, firstTask: RaceTask, delayTask: RaceTask): ConnectPlan {
        executor.schedule(Runnable {
            val currentThread = Thread.currentThread()
            currentThread.name = "Racing"
            try {
                firstTask.execute(this)
            } catch (e: Exception) {
                lock.lock()

                try {
                    ++failureCount
                    // Whichever failure comes second sets the result, so if this task fails last
                    // the caller gets its exception unwrapped.
                    if (failureCount == 2) {
                        result = ConnectPlan.fail(e)
                        condition.signal()
                    }
                } finally {
                    lock.unlock()
                }
            }
        }, 0L, TimeUnit.MILLISECONDS)
        executor.schedule(Runnable {
            val currentThread = Thread.currentThread()
            currentThread.name = "RacingFinished"
            // Skips the backup attempt when a plan was already offered before the delay ran out.
            if (state != 1) {
                try {
                    delayTask.execute(this)
                } catch (e: Exception) {
                    lock.lock()

                    try {
                        ++failureCount
                        if (failureCount == 2) {
                            // If this task fails last, its error becomes the cause of a QUIC
                            // timeout retry exception.
                            val localIOException = QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT)
                            localIOException.initCause(e)
                            result = ConnectPlan.fail(localIOException)
                            condition.signal()
                        }
                    } finally {
                        lock.unlock()
                    }
                }
            }
        }, delay, TimeUnit.MILLISECONDS)
        lock.lock()
        try {
            // For example, a timeout of 3000 ms gives 3,000,000,000 ns; awaitNanos returns the
            // time still left, and a value of zero or less ends the wait with a timeout.
            var remaining = TimeUnit.MILLISECONDS.toNanos(timeout)
            while (state != 1 && failureCount != 2) {
                if (remaining <= 0L) {
                    throw InterruptedIOException("timeout")
                }
                remaining = condition.awaitNanos(remaining)
            }
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            throw InterruptedIOException()
        } finally {
            // After shutdown no new tasks can be scheduled, so a second race call on the same
            // instance is rejected.
            executor.shutdown()
            lock.unlock()
        }
        return this.result
    }
}
