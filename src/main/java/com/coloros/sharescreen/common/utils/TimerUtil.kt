package com.coloros.sharescreen.common.utils

import java.util.Timer
import java.util.TimerTask

/**
 * 计时器工具类，用于启动周期性的回调
 * 如果需要实现更复杂的定时器或者轮询，可选择现有方案或者协程，而不是继续在此添加逻辑
 */
object TimerUtil {

    private const val TAG = "TimerUtil"

    /**
     * 创建计时器
     * @param timeOut 计时时长
     * @param funcTimeOut 达到时长后执行的方法
     */
    @JvmStatic
    fun createTimeoutTimer(timeOut: Long, funcTimeOut: () -> Unit): Timer {
        LogUtil.debug(TAG, "createTimerAndStart()")
        // One-shot task. It runs on the Timer's own background thread, not the caller's thread.
        return Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    LogUtil.debug(TAG, "timer finish")
                    funcTimeOut()
                }
            }, timeOut)
        }
    }

    /**
     * 创建默认计时器
     * 最大计时60s
     */
    @JvmStatic
    fun createDefaultTimeoutTimer(funcTimeOut: () -> Unit): Timer {
        // 60 * 1000 = 60000 ms.
        return createTimeoutTimer(60L * 1000, funcTimeOut)
    }

    /**
     * 启动周期性回调的计时器
     * @param funcRepeat 周期回调的方法
     * @param funcEnd 结束回调的方法
     * @param delay 延迟第一次的时间间隔
     * @param repeat 重复的间隔时长，毫秒单位
     * @param repeatCount 重复的次数
     */
    @JvmStatic
    fun startPeriodicTimer(funcRepeat: () -> Unit, funcEnd: () -> Unit, delay: Long = 1000,
                           repeat: Long = 1000, repeatCount: Int = 60): Timer {
        LogUtil.debug(TAG, "startPeriodTimer()")
        return Timer().apply {
            // Fixed-delay schedule. The first tick comes after delay, then every repeat
            // milliseconds.
            schedule(object : TimerTask() {
                //记录执行次数
                private var runCount = 0

                override fun run() {
                    // funcRepeat runs while runCount is 0..repeatCount, so 61 times with the
                    // defaults. The next tick calls funcEnd once and then cancels the returned
                    // Timer.
                    if (runCount <= repeatCount) {
                        LogUtil.info(TAG, "period timer interval")
                        funcRepeat()
                    } else {
                        LogUtil.debug(TAG, "period timer end")
                        funcEnd()
                        this@apply.cancel()
                    }
                    runCount++
                }
            }, delay, repeat)
        }
    }
}
