/*
 * Holds the preview screen's state as LiveData: microphone state, loading, sharing, a
 * loading-timed-out flag and elapsed seconds. It also runs a loading timeout. startLoadingTimer
 * asks TimerUtil for a 5000 ms timer whose callback sets loadingTimedOut to true. stopLoadingTimer
 * cancels that timer, so stopping before the callback fires leaves loadingTimedOut unchanged.
 */
package com.coloros.sharescreen.sharing.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.coloros.sharescreen.common.base.BaseViewModel
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.TimerUtil
import java.util.Timer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Preview ViewModel
 *
 */
class PreviewViewModel : BaseViewModel() {

    var timerFinished = false
    private var loadingTimer: Timer? = null

    /**
     * 麦克风的开关状态
     */
    val microphoneState = MutableLiveData(MicrophoneState.CLOSE)

    /**
     * 用于记录 preview 的 loading 状态
     */
    val loading = MutableLiveData(false)


    /**
     * 用于记录正在分享状态
     */
    var sharing = MutableLiveData<Boolean>()

    /**
     * 用于记录异常状态
     */
    var loadingTimedOut = MutableLiveData(false)


    /**
     * 秒表计时
     */
    val elapsedSeconds = MutableLiveData(0)

    var enabled = true

    /*
    *   开关延时5s
    * */
    fun startLoadingTimer() {
        LogUtils.debug(TAG, "startLoadingTimer")
        loadingTimer = TimerUtil.createTimeoutTimer(TIMER_INTERVAL) {
            LogUtils.debug(TAG, "startLoadingTimer end funcTimeOut")
            // The timer callback does not run on the main thread, and LiveData.setValue throws off
            // the main thread, so the write is posted to a Main-dispatched coroutine in
            // viewModelScope.
            viewModelScope.launch(Dispatchers.Main) {
                loadingTimedOut.value = true
            }
        }
    }

    fun stopLoadingTimer() {
        LogUtils.debug(TAG, "stopLoadingTimer")
        // Does nothing if no timer was ever started; the cancelled timer stays referenced in
        // loadingTimer.
        loadingTimer?.cancel()
    }

    companion object {
        const val TAG = "PreviewViewModel"
        private const val TIMER_INTERVAL = 5000L
    }

}
