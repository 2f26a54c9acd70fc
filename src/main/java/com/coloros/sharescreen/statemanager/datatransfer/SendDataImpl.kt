/*
 * Sends TransferData messages over a ShareController. A message that needs a reply is resent, when
 * the peer supports replies, until that peer's ReplyData arrives. Pending resend jobs are kept per
 * data type in one map shared by all instances, so a newer send or a reply for that type cancels
 * the older job.
 */
package com.coloros.sharescreen.statemanager.datatransfer

import app.connect.ShareController
import com.coloros.sharescreen.common.utils.LogUtil
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers

/**
 * 需要回复的功能项都需要重复发送以确保消息被接收并及时响应回复，故单独做了延期发送功能并做成多个任务的管理，重复发送都发送相同的内容
 * 延期发送只针对需要回复的功能项且需要对端系统当前版本支持回复才使用
 */

class SendDataImpl(ortcInterface: ShareController) {
    companion object {
        /**
         * Keyed by dataType, and holds at most one resend job per type.
         */
        private val jobsByType = ConcurrentHashMap<Int, Job>()
    }

    private val transport: ShareController = ortcInterface

    /**
     * A peer reply names the type it confirms in receivedDataType, and that type is the key
     * cancelled. Other messages needing a reply are answered with a type 9 ReplyData that names
     * their own dataType.
     */
    fun onReceiveData(transferData: TransferData) {
        if (transferData is TransferData.ReplyData) {
            // 收到对端发送的回复信息，取消重发任务
            val job = jobsByType[transferData.receivedDataType]
            job?.cancel()
            LogUtil.debug("SendDataImpl", "onReceiveData, cancel job")
            jobsByType.remove(transferData.receivedDataType)
        } else if (shouldReply(transferData)) {
            // 一旦一端收到了对端发送的数据就需要回复对端，对端收到回复以后会取消重发任务
            val msg = DataTransferManager.getInstance().formatTransferData(9, TransferData.ReplyData(transferData.dataType))
            if (msg != null) {
                transport.sendMessage(msg)
            }
        } else {
            LogUtil.debug("SendDataImpl", "not need reply")
        }
    }

    fun sendData(data: TransferData) {
        // 先发送一次，并取消同类型未完成的重发任务
        val msg = DataTransferManager.getInstance().formatTransferData(data.dataType, data)
        if (msg != null) {
            val job = jobsByType[data.dataType]
            job?.cancel()
            jobsByType.remove(data.dataType)
            transport.sendMessage(msg)
        }
        if (shouldReply(data)) {
            // Together with the loop, a message goes out up to three times: now, at about 3 s and
            // at about 6 s, with shouldReply checked before each resend. Cancelling makes delay
            // throw, so the final remove is skipped and a newer entry for the type stays.
            val job = CoroutineScope(Dispatchers.Default).launch {
                for (i in 0 until 2) {
                    delay(3 * 1000)
                    if (shouldReply(data)) {
                        if (msg != null) {
                            transport.sendMessage(msg)
                        }
                    }
                }
                jobsByType.remove(data.dataType)
            }
            jobsByType[data.dataType] = job
        }
    }

    private fun shouldReply(data: TransferData): Boolean {
        // 不需要回复的功能直接发送
        return data.isNeedReply &&
                VersionSupporter.isSupportReplyData // 同时只有当对端支持这个功能的时候发送的消息才需要延迟
    }
}
