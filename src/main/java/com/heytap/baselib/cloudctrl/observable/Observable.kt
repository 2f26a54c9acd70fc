package com.heytap.baselib.cloudctrl.observable

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Called for each new subscriber, which it may give a value at once. */
interface OnSubscribe<T> {
    fun call(subscriber: (T) -> Unit)
}

/**
 * Values pushed to subscribers: to a new one by its OnSubscribe, to all by invoke. Values reach a
 * subscriber on the scheduler set by observeOn, else on the pushing thread.
 */
class Observable<T> private constructor(
    private val onSubscribe: OnSubscribe<T>,
    private val scheduler: Scheduler?
) {
    private val subscribers = CopyOnWriteArrayList<(T) -> Unit>()

    fun observeOn(scheduler: Scheduler): Observable<T> = derived(scheduler) { it }

    /** Subscribes (so a value given at once is made) on [scheduler]. */
    fun subscribeOn(scheduler: Scheduler): Observable<T> = Observable(object : OnSubscribe<T> {
        override fun call(subscriber: (T) -> Unit) {
            scheduler.execute { this@Observable.subscribe(subscriber) }
        }
    }, null)

    fun <R> map(transform: (T) -> R): Observable<R> = derived(null, transform)

    fun subscribe(subscriber: (T) -> Unit) {
        val deliver: (T) -> Unit = { value ->
            scheduler?.execute { subscriber(value) } ?: subscriber(value)
        }
        subscribers.add(deliver)
        onSubscribe.call(deliver)
    }

    /** Gives [value] to every subscriber; false when there is none. */
    operator fun invoke(value: T): Boolean {
        subscribers.forEach { it(value) }
        return subscribers.isNotEmpty()
    }

    private fun <R> derived(scheduler: Scheduler?, transform: (T) -> R): Observable<R> =
        Observable(object : OnSubscribe<R> {
            override fun call(subscriber: (R) -> Unit) {
                this@Observable.subscribe { subscriber(transform(it)) }
            }
        }, scheduler)

    companion object {
        fun <T> create(onSubscribe: OnSubscribe<T>): Observable<T> = Observable(onSubscribe, null)

        /** Gives each subscriber the value [producer] makes. */
        fun <T> just(producer: () -> T): Observable<T> = create(object : OnSubscribe<T> {
            override fun call(subscriber: (T) -> Unit) = subscriber(producer())
        })
    }
}

class Scheduler private constructor(private val executor: Executor) {
    fun execute(task: () -> Unit) = executor.execute(task)

    companion object {
        private val IO_EXECUTOR: ExecutorService = Executors.newCachedThreadPool()
        private val IO = Scheduler(IO_EXECUTOR)

        fun io(): Scheduler = IO

        fun executor(): ExecutorService = IO_EXECUTOR
    }
}
