/*
 * Keeps a set of listeners and switches an underlying event source on or off as that set moves
 * between empty and non-empty, so a subclass only supplies startListening and stopListening.
 * addListener and removeListener each change the set and then call refreshListening, and
 * dispatchReceivedAction hands one event to every listener.
 */
package com.coloros.sharescreen.statemanager.observer

import androidx.annotation.VisibleForTesting

/**
 * 监听事件注册表。
 *
 * 若需要在多个线程中使用，需要加锁。
 */
abstract class ListenerRegistry<T> {

    /**
     * A hash set, so adding the same listener twice keeps one entry, and one remove drops it.
     */
    private val listeners = hashSetOf<T>()

    /**
     * 活跃状态。
     */
    private var active = false

    /**
     * 添加监听器。
     */
    fun addListener(listener: T) {
        listeners.add(listener)
        // 刷新监听事件状态。
        refreshListening()
    }

    /**
     * 刷新是否正在接听事件。
     *
     * 如果需要启动接听则调用 `startListening`
     * 否则调用 `stopListening`。
     */
    fun refreshListening() {
        val localActive = active
        val isActive = listeners.isNotEmpty()
        // Only a change of state acts: the first add moves the size from 0 to 1 while active is
        // false, so startListening runs once, and a second add finds both flags true and does
        // nothing.
        if (!isActive && localActive) {
            stopListening()
            active = false
        } else if (isActive && !localActive) {
            startListening()
            active = true
        }
    }

    /**
     * 开始接听事件。
     */
    protected abstract fun startListening()

    /**
     * 停止接听事件。
     */
    protected abstract fun stopListening()

    /**
     * 调度事件。
     *
     * 会对监听事件列表做快照，保证此方法调用时，不会由于发生监听事件变更导致问题。
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun dispatchReceivedAction(action: T.() -> Unit) {
        // Copying first lets a callback add or remove listeners without breaking the loop; a
        // listener removed mid-dispatch still gets the current event.
        val localListeners = listeners.toList()
        localListeners.forEach {
            action(it)
        }
    }

    /**
     * 移除监听器。
     */
    fun removeListener(listener: T) {
        listeners.remove(listener)
        // 刷新监听事件状态。
        refreshListening()
    }
}
