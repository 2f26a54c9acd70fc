package com.coloros.sharescreen.common.utils

/**
 * Each check returns true on its first call and then once every interval calls.
 */
class SamplingGate(
        private val intervalA: Int = 20,
        private val intervalB: Int = 100
) {
    private var countA = 0
    private var countB = 0

    /**
     * With the default 20, calls 1, 21, 41 return true. An interval of zero throws
     * ArithmeticException.
     */
    fun shouldSampleA(): Boolean {
        val target = countA % intervalA == 0
        countA++
        return target
    }

    fun shouldSampleB(): Boolean {
        val target = countB % intervalB == 0
        countB++
        return target
    }
}
