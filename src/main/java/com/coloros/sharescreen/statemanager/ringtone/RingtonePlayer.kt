/*
 * A singleton that runs ringtone requests one at a time: playAudio, stopAudio and release each
 * wrap their work in a suspend callback and append it to a linked FIFO queue. A coroutine on
 * Dispatchers.Default then drains that queue, and only one drainer runs at once, guarded by
 * isHandlingTasks under the object lock. Queue nodes are reused through a free list kept in Task's
 * companion. The worker methods create one MediaPlayer on first use, play a raw resource after a
 * one-second wait, stop it, or release it; if the player is still playing, release waits for
 * playback to complete.
 */
package com.coloros.sharescreen.statemanager.ringtone

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.MediaPlayer
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.coloros.sharescreen.common.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 铃声播放器，负责铃声的播放与控制
 */
object RingtonePlayer {

    private const val TAG = "RingtonePlayer"

    /**
     * Queue node that is also pooled: nextTask links either the pending queue or the free list,
     * and createTask and takeHeadTask null it so a node never stays on both.
     */
    private class Task {

        var taskName: String? = null

        var callback: (suspend () -> Unit)? = null

        var nextTask: Task? = null

        companion object {

            /**
             * Front of the free list of recycled nodes, guarded by the companion's own lock, not
             * the RingtonePlayer lock.
             */
            private var headTask: Task? = null

            @Synchronized
            fun createTask(taskName: String, callback: suspend () -> Unit): Task {
                val nextTask = headTask
                // Pops the free-list head if there is one, otherwise allocates; a fresh Task has a
                // null nextTask, so headTask becomes null.
                return (nextTask ?: Task()).also {
                    headTask = it.nextTask
                    it.nextTask = null
                    it.taskName = taskName
                    it.callback = callback
                }
            }

            @Synchronized
            fun recycleTask(task: Task?) {
                if (task == null) {
                    return
                }
                task.taskName = null
                task.callback = null
                // Pushes the node onto the front of the free list (LIFO).
                task.nextTask = headTask
                headTask = task
            }

            /**
             * Dropping the head lets every pooled node be garbage collected; later createTask
             * calls allocate new nodes.
             */
            fun clearHeadTask() {
                synchronized(this) {
                    headTask = null
                }
            }
        }
    }

    /** ringtone task queue head */
    private var taskHead: Task? = null

    /** ringtone task queue tail */
    private var taskTail: Task? = null

    /** whether is handle ringtone tasks */
    private var isHandlingTasks = false

    /** ringtone audio player */
    private var audioPlayer: MediaPlayer? = null

    /** true-audio player is initialized, false-audio player not initialized */
    private var isInitialized = false

    /**
     * 请求播放
     * @param ctx ctx 应用上下文
     * @param resId [resId] 铃声资源
     * @param isLooping [isLooping] 是否循环播发
     * @param isStoppable [isStoppable] 是否可停止
     * @param funcPlayEnd [funcPlayEnd] unstoppable音频播放结束
     */
    fun playAudio(
        ctx: Context,
        resId: Int,
        isLooping: Boolean,
        isStoppable: Boolean = true,
        funcPlayEnd: (() -> Unit)? = null,
    ) {
        enqueueTask("playAudio") {
            checkInit()
            // Returns the clip duration in milliseconds, or 0 when there is no player or playback
            // failed.
            val delay = playAudioInWorkThread(ctx.applicationContext, resId, isLooping)
            if (isStoppable) {
                return@enqueueTask
            }

            LogUtil.debug(TAG, "playAudio: unstoppable, delay=$delay")
            // Suspends the drainer for the clip length, so tasks queued behind it wait; for
            // example, a 3000 ms clip holds the queue for 3000 ms before funcPlayEnd runs.
            delay(delay)
            funcPlayEnd?.invoke()
        }
    }

    /**
     * 请求停止播放
     */
    fun stopAudio() {
        enqueueTask("stopAudio") {
            stopAudioInWorkThread()
        }
    }

    /**
     * 请求释放资源
     */
    fun release() {
        enqueueTask("release") {
            releaseInWorkThread()
        }
    }

    /** 从队列中取出头节点 */
    private fun takeHeadTask(): Task? {
        // The caller must hold the RingtonePlayer lock; the drainer calls this only inside
        // synchronized.
        val first = taskHead ?: return null
        taskHead = first.nextTask
        first.nextTask = null
        // Resetting the tail on an empty queue makes the next enqueueTask set the head instead of
        // linking onto a detached node.
        if (taskHead == null) {
            taskTail = null
        }

        return first
    }

    /** 入队待执行的播发任务 */
    @VisibleForTesting
    fun enqueueTask(taskName: String, action: suspend () -> Unit) {
        // The node is taken from the pool before the object lock is entered, so the two locks are
        // never nested.
        val newTask = Task.createTask(taskName, action)
        synchronized(this) {
            val tail = taskTail
            if (tail == null) {
                taskHead = newTask
            } else {
                tail.nextTask = newTask
            }
            taskTail = newTask
        }

        // Every enqueue launches a coroutine; if a drainer is already active, the new one returns
        // at once and the existing drainer picks up the node.
        scheduleRunPlayTask()
    }


    /** 调度执行播发任务 */
    @VisibleForTesting
    fun scheduleRunPlayTask() {
        CoroutineScope(Dispatchers.Default).launch {
            // The check and the set happen under one lock, so at most one coroutine drains the
            // queue.
            synchronized(this@RingtonePlayer) {
                if (isHandlingTasks) {
                    LogUtil.debug(TAG, "scheduleRunPlayTask: tasks is handling")
                    return@launch
                }
                isHandlingTasks = true
            }

            while (true) {
                val task: Task? = synchronized(this@RingtonePlayer) {
                    // The flag is cleared in the same locked block that finds the queue empty. A
                    // concurrent enqueue either links its node before the take, so this loop runs
                    // it, or after, so its own launch sees the flag false and drains it.
                    takeHeadTask().also {
                        if (it == null) {
                            isHandlingTasks = false
                        }
                    }
                }
                if (task == null) {
                    return@launch
                }

                LogUtil.debug(TAG, "scheduleRunPlayTask: run task ${task.taskName}")
                // 先回收任务节点，再执行其回调
                val callback = task.callback
                Task.recycleTask(task)
                callback?.invoke()
            }
        }
    }

    /**
     * Runs at the start of every play task and builds the player only while isInitialized is
     * false.
     */
    @VisibleForTesting
    @WorkerThread
    fun checkInit() {
        if (isInitialized) {
            return
        }
        try {
            audioPlayer = MediaPlayer()
            audioPlayer?.apply {
                setAudioAttributes(
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build()
                )
                // Releases the failing player and clears the shared fields only if it is still the
                // current player, so the next play task creates a new one.
                setOnErrorListener { player, what, extra ->
                    LogUtil.error(
                        TAG,
                        "onError() $player, $what, $extra"
                    )
                    player.release()
                    if (audioPlayer === player) {
                        audioPlayer = null
                        isInitialized = false
                    }
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // its completion listener.
                    true
                }
            }
        } catch (error: Exception) {
            LogUtil.error(TAG, "checkInit() error=$error")
        }
        isInitialized = true
        LogUtil.debug(TAG, "checkInit: initialized")
    }

    /**
     * Reads the shared fields without taking the object lock.
     */
    fun isPlaying(): Boolean {
        if (!this.isInitialized) {
            return false
        }
        return try {
            audioPlayer?.isPlaying ?: false
        } catch (error: Exception) {
            LogUtil.error(TAG, "isPlaying Exception=" + error.message)
            false
        }
    }

    @WorkerThread
    @VisibleForTesting
    fun playAudioInWorkThread(
        ctx: Context,
        resId: Int,
        isLooping: Boolean,
    ): Long {
        var afd: AssetFileDescriptor? = null
        try {
            // 播放前先等待 1 秒
            Thread.sleep(1000L)

            // A missing player yields 0, so an unstoppable request does not delay at all.
            val player = audioPlayer ?: return 0L
            if (player.isPlaying) {
                player.stop()
            }

            afd = ctx.resources.openRawResourceFd(resId)

            // Returning to the idle state is required before setDataSource can be called on a
            // reused player.
            player.reset()
            player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            player.prepare()
            player.isLooping = isLooping
            player.start()
            LogUtil.debug(TAG, "playAudioInWorkThread success: resId=$resId, isLooping=$isLooping")

            // For a looping clip this is the length of a single pass.
            return player.duration.toLong()
        } catch (error: Exception) {
            LogUtil.errorWithException(TAG, "playAudioInWorkThread failed:", error)
        } finally {
            // Runs on both the success and the failure path.
            afd?.close()
        }
        return 0L
    }

    @VisibleForTesting
    @WorkerThread
    fun stopAudioInWorkThread() {
        val initialized = this.isInitialized
        if (!initialized) {
            return
        }
        try {
            audioPlayer?.apply {
                if (isPlaying) {
                    LogUtil.debug(TAG, "stopAudioInWorkThread audioPlayer.stop()")
                    audioPlayer?.stop()
                }
            }
        } catch (error: Exception) {
            LogUtil.error(TAG, "stopAudioInWorkThread Exception=$error")
        }
    }

    /** 销毁音频播放器 */
    @VisibleForTesting
    @WorkerThread
    fun releaseInWorkThread() {
        val initialized: Boolean = this.isInitialized
        if (!initialized) {
            return
        }
        // The fields are cleared first, so a later play task builds a fresh player through
        // checkInit while this one finishes.
        val _audioPlayer = audioPlayer
        this.isInitialized = false
        this.audioPlayer = null
        if (_audioPlayer == null) {
            return
        }
        try {
            // 仍在播放时，等播放结束后再释放
            if (_audioPlayer.isPlaying) {
                // Turning looping off lets the current pass end, so the completion listener fires.
                _audioPlayer.isLooping = false
                _audioPlayer.setOnCompletionListener {
                    _audioPlayer.setOnCompletionListener(null)
                    // The release goes through the queue, so it runs on the drainer in order with
                    // the other tasks.
                    enqueueTask("releaseInWorkThread") {
                        _audioPlayer.release()
                        // 清除任务回收池的头节点
                        Task.clearHeadTask()
                        LogUtil.info(TAG, "releaseInWorkThread success OnCompletion")
                    }
                }
            } else {
                _audioPlayer.release()
                // 清除任务回收池的头节点
                Task.clearHeadTask()
                LogUtil.info(TAG, "releaseInWorkThread success")
            }
        } catch (error: Exception) {
            LogUtil.error(TAG, "releaseInWorkThread Exception=$error")
        }
    }
}
