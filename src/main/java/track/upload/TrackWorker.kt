/*
 * Moves track recording and upload work onto one dedicated HandlerThread, where TrackUploadManager
 * handles it one message at a time. Each public method builds a Message whose what code selects
 * the action, with arg1 carrying the appId and arg2 the data type. Both send paths check and post
 * under one lock and skip a code that is already queued, so repeated upload or flush requests
 * collapse into one pending message. Bean messages are exempt from that check.
 */
package track.upload

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.upload.TrackUploadManager
import com.oplus.nearx.track.internal.utils.TrackContextHolder

internal class TrackWorker constructor(private val appId: Long, trackUploadManager: TrackUploadManager) {

    companion object {

        /**
         * Decodes each message on the worker looper and calls the manager; a RuntimeException is
         * logged here so it never leaves handleMessage.
         */
        private class WorkerHandler(
            looper: Looper,
            private val uploadManager: TrackUploadManager
        ) : Handler(looper) {

            override fun handleMessage(msg: Message) {
                try {
                    val appId = msg.arg1.toLong()
                    // Only the upload branches use dataType; bean and flush messages never set
                    // arg2.
                    val dataType = msg.arg2
                    TrackContextHolder.getLogger().d(TAG, "appId[$appId] do upload messageId=[${msg.what}]")
                    when (msg.what) {
                        MSG_INITIALIZE -> {
                            val track = msg.obj as TrackBean
                            uploadManager.addTrackBean(track)
                        }
                        MSG_FLUSH -> {
                            uploadManager.flush()
                        }
                        MSG_POST_AT_TIME_BIZ,
                        MSG_POST_AT_TIME_RT_BIZ -> {
                            /** 即时上传 */
                            uploadManager.upload(UploadType.TIMING.value(), dataType)
                        }
                        MSG_POST_HASH_BIZ,
                        MSG_POST_HASH_RT_BIZ -> {
                            /** 基于hash值的上传 */
                            uploadManager.upload(UploadType.HASH.value(), dataType)
                        }
                        // Delayed variants make the same call as the immediate ones: the delay
                        // applies only when posting, and their separate codes mean a pending
                        // delayed upload does not block an immediate one.
                        MSG_POST_DELAYED_HASH_BIZ,
                        MSG_POST_DELAYED_HASH_RT_BIZ -> {
                            /** 延时基于hash值的上传 */
                            uploadManager.upload(UploadType.HASH.value(), dataType)
                        }
                        MSG_POST_DELAYED_TIMING_BIZ,
                        MSG_POST_DELAYED_TIMING_RT_BIZ -> {
                            uploadManager.upload(UploadType.TIMING.value(), dataType)
                        }
                        else -> {
                            TrackContextHolder.getLogger().w(TAG, "Unexpected message received by TrackData worker: $msg")
                        }
                    }
                } catch (e: RuntimeException) {
                    TrackContextHolder.getLogger().w(TAG, "Worker throw an unhandled exception", e)
                }
            }


        }

        private const val TAG = "Worker"

        /**
         *  消息类型
         */
        private const val MSG_INITIALIZE = 10
        /**
         * Codes come in pairs: the RT_BIZ code is the BIZ code plus 10 and a delayed code is its
         * immediate code plus 1, e.g. hash 300, delayed hash 301, hash RT 310, delayed hash RT
         * 311.
         */
        private const val MSG_POST_AT_TIME_BIZ = 100
        private const val MSG_POST_AT_TIME_RT_BIZ = 110

        private const val MSG_POST_HASH_BIZ = 300
        private const val MSG_POST_HASH_RT_BIZ = 310
        private const val MSG_POST_DELAYED_HASH_BIZ = 301
        private const val MSG_POST_DELAYED_HASH_RT_BIZ = 311
        private const val MSG_POST_DELAYED_TIMING_BIZ = 101
        private const val MSG_POST_DELAYED_TIMING_RT_BIZ = 111

        /**
         * 0x190 is 400, apart from every other code, so flushes dedupe only against each other.
         */
        private const val MSG_FLUSH = 0x190
    }

    /**
     * Guards each hasMessages-then-send pair so two callers cannot both find no pending message
     * and queue the same code twice.
     */
    private val lock = Object()
    private val handler: Handler? = HandlerThread(
            "com.oplus.nearx.track.internal.upload.TrackUploadManager.Worker",
            5
    ).apply {
        // The thread has to be started before its looper is read for the handler.
        start()
    }.let {
        WorkerHandler(it.looper, trackUploadManager)
    }

    private fun sendImmediately(msg: Message) {
        synchronized(lock) {
            if (null == handler) {
                TrackContextHolder.getLogger().w(
                    TAG,
                    "Dead worker dropping a message: ${msg.what}"
                )
            } else {
                // Bean messages always pass since each carries its own TrackBean; any other code
                // is skipped while one is queued, e.g. a second postData for BIZ while 300 waits
                // is ignored.
                if (msg.what == MSG_INITIALIZE || !handler.hasMessages(msg.what)) {
                    TrackContextHolder.getLogger().d(
                            TAG,
                            "appId=[$appId] send immediately messageId=[${msg.what}]---current thread[${Thread.currentThread()}]"
                    )
                    handler.sendMessage(msg)
                }
            }
        }
    }

    private fun sendDelayed(message: Message, delay: Long) {
        synchronized(lock) {
            if (null == handler) {
                TrackContextHolder.getLogger().w(
                    TAG,
                    "Dead worker dropping a message: ${message.what}"
                )
            } else {
                // No exemption here: while a delayed 301 waits, later postDelayedData calls for
                // BIZ are logged and dropped, so the first call's delay stands rather than being
                // pushed back.
                if (!handler.hasMessages(message.what)) {
                    TrackContextHolder.getLogger().d(
                            TAG,
                            "appId=[$appId] delay ${delay}ms send messageId=[${message.what}]---current thread[${Thread.currentThread()}]"
                    )
                    handler.sendMessageDelayed(message, delay)
                } else {
                    TrackContextHolder.getLogger().w(
                            TAG,
                            "appId=[$appId] mHandler has Messages what: ${message.what}"
                    )
                }
            }
        }
    }

    fun requestFlush() {
        val msg = Message.obtain()
        msg.what = MSG_FLUSH
        msg.arg1 = appId.toInt()
        sendImmediately(msg)
    }

    fun sendTrack(trackBean: TrackBean) {
        val message = Message.obtain()
        message.what = MSG_INITIALIZE
        message.obj = trackBean
        message.arg1 = appId.toInt()
        sendImmediately(message)
    }

    fun postDelayedData(delay: Long, dataType: Int) {
        val message = Message.obtain()
        // Any data type other than BIZ maps to the RT_BIZ code, so all such types share one
        // pending slot and one dedup check.
        if (dataType == DataType.BIZ.value()) {
            message.what = MSG_POST_DELAYED_HASH_BIZ
        } else {
            message.what = MSG_POST_DELAYED_HASH_RT_BIZ
        }
        message.arg1 = appId.toInt()
        message.arg2 = dataType
        sendDelayed(message, delay)
    }

    fun postData(dataType: Int) {
        val message = Message.obtain()
        if (dataType == DataType.BIZ.value()) {
            message.what = MSG_POST_HASH_BIZ
        } else {
            message.what = MSG_POST_HASH_RT_BIZ
        }
        message.arg1 = appId.toInt()
        message.arg2 = dataType
        sendImmediately(message)
    }

    fun postDelayedTiming(delay: Long, dataType: Int) {
        val message = Message.obtain()
        if (dataType == DataType.BIZ.value()) {
            message.what = MSG_POST_DELAYED_TIMING_BIZ
        } else {
            message.what = MSG_POST_DELAYED_TIMING_RT_BIZ
        }
        message.arg1 = appId.toInt()
        message.arg2 = dataType
        sendDelayed(message, delay)
    }

    fun postTiming(dataType: Int) {
        val message = Message.obtain()
        if (dataType == DataType.BIZ.value()) {
            message.what = MSG_POST_AT_TIME_BIZ
        } else {
            message.what = MSG_POST_AT_TIME_RT_BIZ
        }
        message.arg1 = appId.toInt()
        message.arg2 = dataType
        sendImmediately(message)
    }

}
