/*
 * Runs the network side of answering a share request: it polls the status of a pushed instruction,
 * uploads a status for it, and runs a local timeout for when this side does not respond. Queries
 * and uploads run on a private coroutine scope using the Default dispatcher and a SupervisorJob,
 * so one failing request does not cancel the others. Poll outcomes go to doQuerySuccess or
 * doQueryFailed, which turn server statuses and error codes into a timeout or a hang-up. The
 * response timer exists at most once, until it fires or cancelNotResponseTimer clears it.
 */
package com.coloros.sharescreen.connecting.receiver.netrequest

import androidx.annotation.VisibleForTesting
import app.connect.ShareController
import app.network.RequestApi
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.TimerUtil
import com.coloros.sharescreen.statemanager.StateManager
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.request.GetResult
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.TimeOutReason
import connectstate.ConnectStateManager
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ReceiverNetRequest(
    private val ortcInterface: ShareController,
    private val requestRepository: RequestApi,
) {
    /**
     * Null when no self-response timeout is pending; it is reset both on cancel and when the timer
     * fires.
     */
    private var notResponseTimer: Timer? = null
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    companion object {
        private const val TAG = "ReceiverNetRequest"
        private const val PACKAGE_NAME = "com.coloros.sharescreen"
    }

    fun cancelNotResponseTimer() {
        notResponseTimer?.cancel()
        notResponseTimer = null
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun doQueryFailed(errorCode: Int, errorMsg: String) {
        LogUtil.warning(TAG, "doQueryFailed = $errorCode, $errorMsg")
        // Code -4 is reported as the other side not responding, and -6 as a network-error hang-up.
        // Any other code hangs up only when not connected, so it does not end an established
        // connection.
        when (errorCode) {
            -4 -> {
                StateManager.getInstance().onTimeOut(TimeOutReason.OTHER_SIDE_NOT_RESPONSE)
            }

            -6 -> {
                ortcInterface.canHangUp(HangupReason.NET_ERROR)
            }

            else -> {
                if (!ConnectStateManager.isConnected()) {
                    ortcInterface.canHangUp(HangupReason.END_SHARING_NOT_CONNECTED)
                }
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun doQuerySuccess(data: GetResult) {
        LogUtil.info(TAG, "doQuerySuccess data = $data")
        // Only statuses 13 and 25 trigger a cancel hang-up; other statuses are ignored here.
        when (data.status) {
            13, 25 -> {
                ortcInterface.canHangUp(HangupReason.CANCEL)
            }
        }
    }

    fun queryResult() {
        // Queries by the status instruction id, not the plain instruction id that uploadResult
        // sends.
        val statusQueryMap = hashMapOf(
            "instructionId" to RequestRecordInfo.pushApplyInfo.statusInstructionId,
            "packageName" to PACKAGE_NAME,
        )
        scope.launch {
            // Polls every 1000 ms for at most 60 rounds, about one minute. The repository decides
            // from the status list which callback fires.
            requestRepository.requestResult(
                paramsMap = statusQueryMap,
                status = listOf(4),
                interval = 1000L,
                poll = 60,
                ::doQuerySuccess,
                ::doQueryFailed,
            )
        }
    }

    fun startSelfNotResponseTimer() {
        // The null check stops a second timer from starting while one is pending.
        if (notResponseTimer == null)
            notResponseTimer = TimerUtil.createDefaultTimeoutTimer {
                StateManager.getInstance().onTimeOut(TimeOutReason.SELF_NOT_RESPONSE)
                // Cleared after firing so that a later call can start a new timer.
                notResponseTimer = null
            }
    }

    fun uploadResult(status: Int) {
        val uploadResultMap = hashMapOf(
            "packageName" to PACKAGE_NAME,
            "instructionId" to RequestRecordInfo.pushApplyInfo.instructionId,
            "status" to status.toString(),
        )
        // The upload result is not observed here.
        scope.launch {
            requestRepository.uploadResult(uploadResultMap)
        }
    }
}
