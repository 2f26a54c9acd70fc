// Stands in for the observable types of the vendor's cloud-config SDK: a source of values (each new
// config, say) that subscribers receive, on a scheduler when one is set, until they dispose.
package com.heytap.nearx.cloudconfig.observable

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

interface Disposable {
    fun dispose()

    fun isDisposed(): Boolean
}

class Scheduler(private val executor: Executor) {
    fun execute(task: Runnable) = executor.execute(task)

    companion object {
        private val IO = Scheduler(Executors.newCachedThreadPool())

        fun io(): Scheduler = IO
    }
}

class Observable<T> private constructor(
    private val source: (emit: (T) -> Unit) -> Disposable,
    private val scheduler: Scheduler?
) {
    fun observeOn(scheduler: Scheduler): Observable<T> = Observable(source, scheduler)

    fun subscribeOn(scheduler: Scheduler): Observable<T> = Observable(source, scheduler)

    fun <R> map(transform: (T) -> R): Observable<R> =
        Observable({ emit -> source { emit(transform(it)) } }, scheduler)

    fun subscribe(onNext: (T) -> Unit): Disposable = subscribe(onNext) {}

    fun subscribe(onNext: (T) -> Unit, onError: (Throwable) -> Unit): Disposable {
        val disposed = AtomicBoolean(false)
        val deliver: (T) -> Unit = { value ->
            val task = Runnable {
                if (!disposed.get()) {
                    try {
                        onNext(value)
                    } catch (t: Throwable) {
                        onError(t)
                    }
                }
            }
            scheduler?.execute(task) ?: task.run()
        }
        val upstream = source(deliver)
        return object : Disposable {
            override fun dispose() {
                disposed.set(true)
                upstream.dispose()
            }

            override fun isDisposed(): Boolean = disposed.get()
        }
    }

    companion object {
        /** [source] starts sending values to emit and returns how to stop. */
        fun <T> create(source: (emit: (T) -> Unit) -> Disposable): Observable<T> = Observable(source, null)
    }
}
