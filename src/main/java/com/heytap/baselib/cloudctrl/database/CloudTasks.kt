package com.heytap.baselib.cloudctrl.database

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** The outcome of a step; data is null when it gave nothing. */
class Result<T>(val data: T?)

interface Callback<T> {
    fun onFailure(t: Throwable)

    fun onResult(result: Result<T>)
}

/** One step of loading a config (download, unpack ...), for one config id. */
interface ICloudStepTask<In, Out> {
    fun process(): Result<Out>

    fun configId(): String
}

/** Runs steps now or on the dispatcher, and tells the dispatcher which configs are being worked on. */
open class RealExecutor<In, Out>(private val task: ICloudStepTask<In, Out>) {

    fun execute(): Result<Out> = LogicDispatcher.getInstance().run(task.configId()) { task.process() }

    fun enqueue(callback: Callback<Out>) {
        LogicDispatcher.getInstance().enqueue(task.configId()) {
            try {
                callback.onResult(task.process())
            } catch (t: Throwable) {
                callback.onFailure(t)
            }
        }
    }
}

/**
 * Keeps count of the config steps running, by config id, and runs the idle callbacks each time
 * the last one ends.
 */
class LogicDispatcher private constructor() {
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val running = ConcurrentHashMap<String, AtomicInteger>()
    private val idleCallbacks = java.util.concurrent.CopyOnWriteArrayList<Runnable>()

    fun existRunningLogic(configId: String): Boolean = (running[configId]?.get() ?: 0) > 0

    fun setIdleCallback(callback: Runnable) {
        if (!idleCallbacks.contains(callback)) idleCallbacks.add(callback)
    }

    fun removeCallback(callback: Runnable) {
        idleCallbacks.remove(callback)
    }

    internal fun <T> run(configId: String, block: () -> T): T {
        running.getOrPut(configId) { AtomicInteger() }.incrementAndGet()
        try {
            return block()
        } finally {
            running[configId]?.decrementAndGet()
            if (running.values.all { it.get() <= 0 }) {
                idleCallbacks.forEach { it.run() }
            }
        }
    }

    internal fun enqueue(configId: String, block: () -> Unit) {
        running.getOrPut(configId) { AtomicInteger() }.incrementAndGet()
        executor.execute {
            run(configId) {
                running[configId]?.decrementAndGet()
                block()
            }
        }
    }

    companion object {
        private val INSTANCE = LogicDispatcher()

        fun getInstance(): LogicDispatcher = INSTANCE
    }
}
