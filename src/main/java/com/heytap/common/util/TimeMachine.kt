/*
 * Gives the current time through one shared java.time Clock, so callers can swap in a fixed clock.
 * The clock is set lazily, and every write to it happens under a lock on the class.
 */
package com.heytap.common.util

import com.heytap.annotation.RequiresApi
import java.time.Clock
import java.time.LocalDateTime
import java.time.ZoneId

object TimeMachine {

    private var clock: Any? = null

    fun currentTimeMillis(): Long {
        // Until a Clock is stored, this call sets one and returns the system time. Later calls
        // read the stored clock.
        return if (clock == null || clock !is Clock) {
            initClock()
            System.currentTimeMillis()
        } else {
            (clock!! as Clock).millis()
        }
    }

    @RequiresApi(26)
    fun getClock(): Clock {
        // The null check happens outside the lock, so two threads may both assign a clock; the
        // last write stays.
        if (clock == null) {
            synchronized(TimeMachine::class.java) {
                clock = Clock.systemDefaultZone()
            }
        }
        return clock as Clock
    }

    fun initClock() {
        if (clock == null) {
            synchronized(TimeMachine::class.java) {
                clock = Clock.systemDefaultZone()
            }
        }
    }

    @RequiresApi(26)
    fun useFixedClockAt(date: LocalDateTime) {
        val zoneId = ZoneId.systemDefault()
        synchronized(TimeMachine::class.java) {
            // The local date-time is taken in the system zone, so millis() and now() keep
            // returning that one instant until useSystemDefaultZoneClock runs.
            clock = Clock.fixed(date.atZone(zoneId).toInstant(), zoneId)
        }
    }

    @RequiresApi(26)
    fun useSystemDefaultZoneClock() {
        synchronized(TimeMachine::class.java) {
            clock = Clock.systemDefaultZone()
        }
    }

    @RequiresApi(26)
    fun now(): LocalDateTime {
        return LocalDateTime.now(getClock())
    }
}
