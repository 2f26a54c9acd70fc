/*
 * Runs the initiator side of a share-screen request once it has been sent: it polls the server for
 * the receiver's answer, runs timeout timers, and turns poll results or timer expiry into state
 * changes or hang-ups. handleWaitingExtraInfo or changeToLinkQuery sets shareMode, then calls
 * queryResult, which reads shareMode to pick the polling interval and count, and then arms the
 * accept timer (and, in mode 0, the push timer). Poll outcomes come back through doSuccess and
 * doQueryFailed, which are passed to the repository as callbacks. uploadResult reports a status
 * for the same request record.
 */
package com.coloros.sharescreen.connecting.initiator.netrequest

import androidx.annotation.VisibleForTesting
import callback.RequestResult
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.TimerUtil
import com.coloros.sharescreen.statemanager.StateManager
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.request.GetResult
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import com.oplus.sharescreen.domain.entities.state.connect.TimeOutReason
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplus.sharescreen.domain.entities.state.connect.WhoAnswered
import app.connect.ShareController
import connectstate.ConnectStateManager
import java.util.Timer
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.netresult.NetResultController
import app.network.RequestApi

class InitiatorNetRequest(
    private val ortcInterface: ShareController,
    private val requestRepository: RequestApi
) {

    /**
     * SupervisorJob keeps one failed poll or upload coroutine from cancelling the scope, so later
     * launches still run.
     */
    private var coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    //接收设备接受指令阶段超时时间
    private var acceptTimeoutTimer: Timer? = null

    //服务器向接收设备推送超时时间
    private var pushTimeoutTimer: Timer? = null

    /**
     * Mode 0 polls every second up to 60 times. Mode 1 polls every 5 seconds across the given
     * delay. queryResult treats any other value like mode 0.
     */
    var shareMode = 0

    //为 false 时，changeToLinkQuery 不再重新启动计时器
    var timerCountEnabled = true

    /**
     * Works only once per instance, because it clears timerCountEnabled at the end. shareMode is
     * set before queryResult so that the 5-second interval applies. Timers are cancelled so that a
     * push timer left from mode 0 cannot fire afterwards.
     */
    fun changeToLinkQuery(delayTimeSecond: Int) {
        if (!timerCountEnabled){
            LogUtil.warn(TAG, "timer counts again, return")
            return
        }

        shareMode = 1

        LogUtil.warn(TAG, "changeToLinkQuery(), delayTimeSecond:$delayTimeSecond")

        queryResult(delayTimeSecond)
        cancelTimers()
        // The accept timer gets only the time left since RequestRecordInfo.timestamp: for example,
        // a 600 s delay with 100 s already elapsed arms a 500 s timer.
        startReceiverAcceptTimeoutTimer(getRemainingTime(delayTimeSecond))
        timerCountEnabled = false
    }

    @VisibleForTesting
    fun doQueryFailed(requestCode: Int, errorMsg: String) {
        LogUtil.warn(TAG, "doQueryFailed = $requestCode, $errorMsg")
        if (requestCode == -4){
            StateManager.getInstance().onTimeOut(TimeOutReason.OTHER_SIDE_NOT_RESPONSE)
        } else if (requestCode == -6) {
            ortcInterface.canHangUp(HangupReason.NET_ERROR)
        } else if (requestCode in 1003001 until 1003008) {
            ortcInterface.canHangUp(HangupReason.REQUEST_TOKEN_ERROR)
        } else if (!ConnectStateManager.isConnected()) {
            ortcInterface.canHangUp(HangupReason.OTHER_SIDE_REQUEST_TIME_OUT)
        }
    }

    @VisibleForTesting
    fun doSuccess(data: GetResult) {
        LogUtil.warn(TAG, "doSuccess data = $data")

        when (data.status) {
            5 -> {
                ortcInterface.canHangUp(HangupReason.OTHER_SIDE_REFUSE)
            }

            6 -> {
                StateManager.getInstance().onAnswered(WhoAnswered.OTHER_SIDE)
            }

            9 -> {
                StateManager.getInstance().stopOrtc()
            }

            12 -> {
                ortcInterface.canHangUp(HangupReason.END_SHARING_NOT_CONNECTED)
            }

            14, 19, 22 -> {
                LogUtil.warnAlways(TAG, "receiverExecuteFail data.status=${data.status}")
                StateManager.getInstance().pauseOrtc()
            }

            15 -> {
                //对方通话中，本次辅助无法进行
                ortcInterface.canHangUp(HangupReason.OTHER_SIDE_INCALL)
            }

            16 -> {
                //对方仅接受联系人，本次辅助无法进行
                ortcInterface.canHangUp(HangupReason.OTHER_SIDE_ONLY_CONTACT)
            }

            17 -> {
                //对方拒绝所有辅助，本次辅助无法进行
                ortcInterface.canHangUp(HangupReason.OTHER_SIDE_DENY_ALL)
            }

            18 -> {
                //是不支持无线辅助的设备，本次辅助无法进行
                ortcInterface.canHangUp(HangupReason.OTHER_SIDE_NOT_SUPPORT)
            }

            25 -> {
                ortcInterface.canHangUp(HangupReason.CANCEL)
            }

            else -> {
            }
        }
    }

    fun queryResult(delayTimeSecond: Int) {
        val params = HashMap(
            mapOf(
                "instructionId" to RequestRecordInfo.assistanceApply.instructionId,
                "packageName" to PACKAGE_NAME,
            )
        )

        val intervalMs: Long
        var maximum: Int

        when (shareMode) {
            0 -> {
                maximum = 60
                intervalMs = 1L * 1000
            }

            1 -> {
                // Poll count is the delay divided into 5-second steps, with the remainder dropped:
                // 1800 s gives 360 polls, 12 s gives 2, and under 5 s gives 0.
                maximum = (delayTimeSecond * 1000 / (5 * 1000L)).toInt()
                intervalMs = 5L * 1000
            }

            else -> {
                //默认兜底
                maximum = 60
                intervalMs = 1L * 1000
            }
        }

        // queryResult returns at once. Results arrive later through the doSuccess and
        // doQueryFailed callbacks.
        coroutineScope.launch {
            requestRepository.requestResult(
                params,
                arrayListOf(4, 6, 23),
                intervalMs, maximum,
                onSuccess = ::doSuccess,
                onFail = ::doQueryFailed)
        }
    }

    fun handleWaitingExtraInfo(waitingExtraInfo: WaitingExtraInfo) {
        // Clears both timers first so a repeated call cannot leave an older timer running. A
        // shareMode other than 0 or 1 only cancels the timers.
        cancelTimers()
        when (waitingExtraInfo.shareMode) {
            1 -> {
                shareMode = 1
                // Mode 1 uses a fixed 1800-second window, and its accept timer counts from the
                // record timestamp, not from now.
                queryResult(1800)
                startReceiverAcceptTimeoutTimer(getRemainingTime(1800))//30分钟
            }

            0 -> {
                shareMode = 0
                // In mode 0, queryResult ignores the delay argument, so linkEffectiveSeconds has
                // no effect on polling here.
                queryResult(waitingExtraInfo.linkEffectiveSeconds)
                startReceiverReceivePushTimeoutTimer(30000L)//30秒

                // Unlike mode 1, this 60-second limit starts now, not at the record timestamp.
                startReceiverAcceptTimeoutTimer(60 * 1000L)//60秒
            }
        }
    }

    /**
     * 从发起方等待接收方接单开始倒计时计算
     */
    fun startReceiverAcceptTimeoutTimer(timerDuration: Long) {
        // Cancels any previous timer so each instance has at most one accept timer pending.
        acceptTimeoutTimer?.cancel()
        acceptTimeoutTimer = TimerUtil.createTimeoutTimer(
            timerDuration
        ) {
            timerFinishTimeout(TimeOutReason.OTHER_SIDE_NOT_RESPONSE)
        }
    }

    /**
     * 从发起方等待平台接收推送开始倒计时计算（30秒）
     */
    fun startReceiverReceivePushTimeoutTimer(timerDuration: Long) {
        pushTimeoutTimer?.cancel()
        pushTimeoutTimer = TimerUtil.createTimeoutTimer(
            timerDuration
        ) {
            // When the push timer expires it only raises a notice and does not end the session.
            // The accept timer decides the timeout.
            timerFinishNotice(NoticeReason.OTHER_SIDE_NOT_RECV_PUSH)
        }
    }

    private fun timerFinishNotice(noticeReason: NoticeReason) {
        LogUtil.warn(TAG, "timerFinish() noticeReason=${noticeReason.name}")
        StateManager.getInstance().onNotice(noticeReason)
    }

    private fun timerFinishTimeout(timeOutReason: TimeOutReason) {
        LogUtil.warn(TAG, "timerFinish() ${timeOutReason.name}")
        StateManager.getInstance().onTimeOut(timeOutReason)
    }

    /**
     * The fields keep their cancelled Timer objects. Cancelling a java.util.Timer again has no
     * effect, so repeated calls are harmless.
     */
    fun cancelTimers() {
        acceptTimeoutTimer?.cancel()
        pushTimeoutTimer?.cancel()
    }

    fun uploadResult(status: Int) {
        val params = HashMap(
            mapOf(
                "packageName" to PACKAGE_NAME,
                //状态指令id
                "instructionId" to RequestRecordInfo.assistanceApply.statusInstructionId,
                "status" to status.toString(),
            )
        )

        coroutineScope.launch {
            val uploadResult = requestRepository.uploadResult(params)
            if (!uploadResult.isSuccess()) {
                // The cast assumes that every unsuccessful result is a RequestResult.Fail.
                val result = uploadResult as RequestResult.Fail
                NetResultController.dealFailCode(result.code, result.message)
            }
        }
    }

    //剩余时间（毫秒），已超过时返回 0
    fun getRemainingTime(delayTimeSecond: Int): Long {
        // Elapsed milliseconds since the request record was stamped.
        val elapsed = System.currentTimeMillis() - RequestRecordInfo.timestamp
        val total = delayTimeSecond * 1000L
        // Clamped at zero. For example, with 1800 s and 1,000,000 ms elapsed, the result is
        // 800,000 ms.
        return if (total < elapsed) 0L else total - elapsed
    }

    companion object {
        private const val TAG = "InitiatorNetRequest"
        private const val PACKAGE_NAME = "com.coloros.sharescreen"
    }

}
