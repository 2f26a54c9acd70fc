/*
 * Wraps an AssistanceLegacy engine for screen sharing and remote assistance. The init block fills
 * in the engine parameters, builds a listener that forwards engine events to a
 * ShareSessionListener, and only then creates the engine. Almost every public method passes
 * straight through to that engine. Stats callbacks are sampled within a fixed window, parsed on a
 * background coroutine and accumulated under the instance lock, and the totals are uploaded once
 * the window fills. resetStatsReport or destroy uploads any partial total. pauseAssistance and
 * resumeAssistance switch forwarding off and on by clearing and restoring the callback.
 */
package com.oplus.sharescreen.data.ortc.assistance

import android.accessibilityservice.GestureDescription
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.annotation.RequiresApi
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.UserIdUtil
import com.oplus.ortc.ContextUtils
import com.oplus.ortc.RendererCommon
import com.oplus.ortc.StatsReport
import com.oplus.ortc.VideoSink
import com.oplus.ortc.assistance.legacy.AssistanceLegacy
import com.oplus.ortc.assistance.legacy.AssistanceLegacyListener
import com.oplus.ortc.assistance.legacy.AssistanceLegacyParameters
import com.oplus.ortc.assistance.ui.AssistanceTextureViewRender
import app.connect.ShareSessionListener
import connectstate.ConnectStateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import share.ShareStateHolder
import stats.StatsReportData

class AssistanceV1(
  rtcCallback: ShareSessionListener,
  master: Boolean,
  token: String,
  connectState: ShareStateHolder
) : IAssistance {
  /**
   * Read by the stats code: isFinished chooses between projector and viewer uploads, and the
   * frame-rate fields are also gated on it and on isPaused.
   */
  val connectState: ShareStateHolder

  /**
   * Counts every onStatsReady call since construction or the last reset, so it positions each
   * report inside the sampling window.
   */
  var statsReportCount = 0

  /**
   * Incremented on each engine poor-network event, even while paused, then reported and cleared in
   * destroy.
   */
  private var poorNetworkCount = 0

  /**
   * Running total of sampled stats. It is read and replaced only while holding this object's
   * monitor.
   */
  var statsData = StatsReportData()
    private set

  private var systemAudioUid = 0

  private val legacy: AssistanceLegacy

  /**
   * Nullable so that pausing can stop forwarding. The listener reads it on each event instead of
   * capturing it once.
   */
  private var rtcCallback: ShareSessionListener?

  private val initialRtcCallback: ShareSessionListener = rtcCallback

  private var parameters = AssistanceLegacyParameters()
  private val listener: AssistanceLegacyListener

  init {
    this.connectState = connectState
    // The SDK app id depends on ConnectStateManager.isPending at construction time, and video
    // starts off until setVideoEnabled is called.
    parameters
        .setMaster(master)
        .setMediaReconnectTimeout(30000)
        .setSdkAppId(if (ConnectStateManager.isPending()) "YOUR_SDK_APP_ID" else UserIdUtil.getDefaultUserId())
        .setVideoDefaultOn(false)
        .setVideoQuality(AssistanceLegacy.VideoQuality.MEDIUM)
        .setToken(token)
        .setCallStatsEnabled(true)
    // Each forwarding method reaches the callback through this@AssistanceV1, so a null callback
    // after pauseAssistance silently drops the event. Empty overrides ignore those engine events
    // altogether.
    listener =
        object : AssistanceLegacyListener {
          override fun onCapturerStoped() {
            this@AssistanceV1.rtcCallback?.onCapturerStoped()
          }

          override fun onPrivacyWindowUnsupported() {}
          override fun onSystemAudioUnsupported(type: Int) {}
          override fun onPeerReady() {
            LogUtils.info(TAG, "onPeerReady()")
          }

          override fun onError(errReason: AssistanceLegacyListener.ErrorReason?) {
            LogUtils.info(TAG, "onError, errReason:$errReason")
            // 音频录制失败，不需要结束连接
            if (errReason == AssistanceLegacyListener.ErrorReason.AUDIO_RECORD_ERR) {
              return
            }
            // Every reason other than AUDIO_RECORD_ERR, including a null reason, is reported as an
            // error.
            this@AssistanceV1.rtcCallback?.onError()
          }

          override fun onConnectionChanged(state: AssistanceLegacyListener.ConnectionState?) {
            LogUtils.info(TAG, "onConnectionChanged, state: $state")
            // A null state falls into the else branch and is only logged.
            when (state) {
              AssistanceLegacyListener.ConnectionState.MEDIA_CONNECTED -> this@AssistanceV1.rtcCallback?.onMediaConnected(1)
              AssistanceLegacyListener.ConnectionState.MEDIA_FAILED -> this@AssistanceV1.rtcCallback?.onPoorNetwork()
              AssistanceLegacyListener.ConnectionState.MEDIA_DISCONNECTED -> this@AssistanceV1.rtcCallback?.onMediaDisconnected()
              AssistanceLegacyListener.ConnectionState.WS_FAILED -> this@AssistanceV1.rtcCallback?.onAssistanceDestroyed()
              AssistanceLegacyListener.ConnectionState.WS_REMOTE_LOST -> this@AssistanceV1.rtcCallback?.onWSRemoteLost()
              else -> {
                LogUtils.warn(TAG, "onConnectionChanged, not used state: $state")
              }
            }
          }

          override fun onAudioRecordCreateFailed() {}
          override fun onSignatureError(message: String?) {
            this@AssistanceV1.rtcCallback?.onSignatureError(message)
          }

          override fun onRemoteData(data: String?) {
            this@AssistanceV1.rtcCallback?.onRemoteData(data)
          }

          override fun onServerInfo(info: AssistanceLegacy.ServerInfo?) {}
          override fun onRemoteEvent(description: GestureDescription?) {}
          override fun onRemoteDisconnected() {
            this@AssistanceV1.rtcCallback?.onRemoteDisconnected()
          }

          override fun onRemoteConnected(timestamp: Double) {}
          override fun onAssistanceDestroyed() {
            this@AssistanceV1.rtcCallback?.onMediaFailed()
          }

          override fun onRequestChangeRole(requestRole: Boolean) {
            LogUtils.info(TAG, "onRequestChangeRole: requestRole:$requestRole")
            this@AssistanceV1.rtcCallback?.onRequestChangeRole(requestRole)
          }

          override fun onResponseChangeRole(responseRole: Boolean) {
            LogUtils.info(TAG, "onResponseChangeRole, onResponseChangeRole: $responseRole")
            this@AssistanceV1.rtcCallback?.onResponseChangeRole(responseRole)
          }

          override fun onPoorNetwork() {
            poorNetworkCount++
            this@AssistanceV1.rtcCallback?.onWSFailed()
          }

          override fun onRemoteMotionEvent(motionEvent: MotionEvent?) {
            // Null motion events are dropped rather than forwarded.
            motionEvent?.let { this@AssistanceV1.rtcCallback?.onRemoteMotionEvent(it) }
          }

          override fun onRoleChangeSuccess() {}
          override fun onStatsReady(stats: Array<StatsReport>?) {
            ++statsReportCount
            // Only calls 31 through 150 that land on a multiple of 5 are sampled: 35, 40, … 150.
            // That gives at most 24 sampled reports per window.
            if (statsReportCount in 31..150 && statsReportCount % 5 == 0) {
              // Parsing runs on the Default dispatcher. Each launch fills its own StatsReportData,
              // so overlapping batches share nothing until the locked accumulate.
              CoroutineScope(Dispatchers.Default).launch {
                val statsReportData = StatsReportData()
                // Indices above 50 return early, so at most the first 51 reports, and at most 51
                // values from each, are examined.
                stats?.forEachIndexed { i: Int, statsReport: StatsReport ->
                  if (i > 50) return@forEachIndexed
                  statsReport.values.forEachIndexed stats@{ v: Int, value: StatsReport.Value ->
                    if (v > 50) return@stats
                    try {
                      // Zero or non-numeric values are skipped. If several reports carry the same
                      // name, the last accepted one wins within the batch.
                      when (value.name) {
                        "googFrameRateReceived" -> {
                          if (!isNonZeroInt(value.value) || !this@AssistanceV1.connectState.isPaused) {
                            return@stats
                          }
                          statsReportData.framePerSecond = value.value.toInt()
                        }
                        "googFrameRateSent" -> {
                          // 视频采集帧率
                          if (!isNonZeroInt(value.value) || !this@AssistanceV1.connectState.isFinished) {
                            return@stats
                          }
                          statsReportData.framePerSecond = value.value.toInt()
                        }
                        "packetsLost" -> {
                          // 丢包数
                          if (!isNonZeroInt(value.value)) {
                            return@stats
                          }
                          statsReportData.packetLost = value.value.toInt()
                        }
                        "googFrameHeightReceived", "googFrameHeightSent" -> {
                          if (isNonZeroInt(value.value)) statsReportData.videoHeight = value.value.toInt()
                        }
                        "googFrameWidthSent", "googFrameWidthReceived" -> {
                          if (isNonZeroInt(value.value)) statsReportData.videoWidth = value.value.toInt()
                        }
                        "googCurrentDelayMs" -> {
                          if (isNonZeroInt(value.value)) statsReportData.currentDelay = value.value.toInt()
                        }
                      }
                    } catch (e: Exception) {
                      LogUtils.error(TAG, "statsReport exception occurs: e: $e")
                    }
                  }
                }
                // Uses the same monitor as resetStatsReport, so a reset cannot interleave with
                // accumulating and checking this total.
                synchronized(this@AssistanceV1) {
                statsData.accumulate(statsReportData)
                // Uploads exactly once, when the total reaches 24 reports. The isFinished check at
                // that moment picks the projector or viewer statistic.
                if (statsData.reportTimes == 24) {
                  LogUtils.info(TAG, "statsReport end statsReportData: $statsData")
                  when (this@AssistanceV1.connectState.isFinished) {
                    true -> {
                      StatisticsManager.statisticsMediaV1ProjectorData(statsData)
                    }
                    false -> {
                      StatisticsManager.statisticsMediaV1ViewerData(statsData)
                    }
                  }
                }
                }
              }
            }
          }
        }
    // Set before createEngine below, so the callback is in place before the engine holds the
    // listener.
    this.rtcCallback = rtcCallback

    // AssistanceLegacy SDK init
    ContextUtils.initialize(BaseApplication.getContext())
    legacy =
        AssistanceLegacy.createEngine(BaseApplication.getContext(), parameters, listener, null)
  }

  /**
   * Uploads a partial total only when fewer than 24 reports were accumulated, since a full window
   * was already uploaded in onStatsReady. For example, after 10 sampled batches the 10-report
   * total is sent here. Clearing the count restarts the window, so sampling begins again 31 calls
   * after the reset.
   */
  fun resetStatsReport() = synchronized(this) {
    if (statsData.reportTimes < 24) {
      when (connectState.isFinished) {
        true -> {
          StatisticsManager.statisticsMediaV1ProjectorData(statsData)
        }
        false -> {
          StatisticsManager.statisticsMediaV1ViewerData(statsData)
        }
      }
    }
    statsData = StatsReportData()
    statsReportCount = 0
  }

  /**
   * Stats are flushed and the poor-network count is reported before the engine is destroyed. The
   * counters are then zeroed.
   */
  override fun destroy() {
    LogUtils.info(TAG, "destroy")
    resetStatsReport()
    StatisticsManager.statisticsMediaV1PoorNetWork(poorNetworkCount)
    poorNetworkCount = 0
    systemAudioUid = 0
    legacy.destroy()
  }

  override fun setSystemAudioUid(systemAudioUid: Int) {
    legacy.setSystemAudioUid(systemAudioUid)
    // Kept for initShareScreen, which records system audio with this uid.
    this.systemAudioUid = systemAudioUid
  }

  override fun joinRoom(roomId: String, userId: String, mediaProjectionIntent: Intent?) {
    legacy.enterRoom(roomId, userId, mediaProjectionIntent)
  }

  override fun reEnterRoom(token: String) {
    legacy.reEnterRoom(token)
  }

  override fun addLocalRenderer(render: VideoSink) {
    legacy.setAssistanceRender(render)
  }

  override fun setTouchRotation(rotation: Int) {
    legacy.setTouchRotation(rotation)
  }

  /**
   * Records system audio with whatever uid setSystemAudioUid last stored, which is 0 if it was
   * never called or after destroy.
   */
  override fun initShareScreen(mediaProjectionIntent: Intent) {
    legacy.initShareScreen(mediaProjectionIntent)
    legacy.recordSystemAudio(mediaProjectionIntent, this.systemAudioUid)
  }

  override fun initAssistanceRender(assistanceRender: VideoSink, renderEvent: RendererCommon.RendererEvents) {
    try {
      // A sink that is not an AssistanceTextureViewRender throws on the cast. That is caught and
      // logged, leaving the render uninitialised.
      legacy.initAssistanceRender((assistanceRender as AssistanceTextureViewRender), renderEvent)
    } catch (e: Exception) {
      LogUtils.error(TAG, "initAssistanceRender, exception: ${e.message}")
    }
  }

  /**
   * Returns true only for text that parses as a nonzero Int: "12" gives true, "0" gives false, and
   * "abc" or a number beyond Int range fails toInt and gives false.
   */
  fun isNonZeroInt(value: String): Boolean {
    return try {
      value.toInt() != 0
    } catch (e: Exception) {
      false
    }
  }

  @RequiresApi(31)
  override fun setDisplayId(displayId: Int) {
    legacy.setDisplayId(displayId)
  }

  override fun setOrientation(orientation: Int) {
    legacy.setScreenRotation(orientation)
  }

  override fun setAudioInputMode(mode: Int) {
    legacy.setAudioInputMode(mode)
  }

  override fun startShareScreen(intent: Intent?) {
    legacy.startShareScreen()
  }

  override fun openShareScreen(mediaProjectionPermissionIntent: Intent) {
    legacy.openShareScreen(mediaProjectionPermissionIntent)
  }

  override fun setMicEnabled(enabled: Boolean) {
    // The microphone is muted whenever it is not enabled.
    legacy.setMicrophoneMute(enabled.not())
  }

  override fun recordSystemAudio(mediaProjectionPermissionIntent: Intent) {
    legacy.recordSystemAudio(mediaProjectionPermissionIntent)
  }

  /**
   * Resetting after the role change uploads the earlier role's partial stats and starts a new
   * sampling window for the new role.
   */
  override fun changeRole(isMaster: Boolean, mediaProjectionPermissionIntent: Intent?) {
    legacy.changeRole(isMaster)
    resetStatsReport()
  }

  override fun setTouchEventEnabled(enabled: Boolean) {
    legacy.setTouchEventEnabled(enabled)
  }

  override fun sendData(data: String) {
    legacy.sendData(data)
  }

  override fun setPrivacyWindow(enable: Boolean, privacyList: List<String>, extraInfo: Bundle?) {
    legacy.setPrivacyWindow(enable, privacyList, extraInfo)
  }

  override fun setVideoEnabled(enabled: Boolean) {
    legacy.setVideoEnabled(enabled)
  }

  override fun requestChangeRole(needChange: Boolean) {
    legacy.requestChangeRole(needChange)
  }

  override fun onTouch(view: View, event: MotionEvent) {
    legacy.onTouch(view, event)
  }

  override fun responseChangeRole(allow: Boolean) {
    legacy.responseChangeRole(allow)
  }

  override fun setMicrophoneGain(gain: Int) {
    legacy.setMicrophoneGain(gain)
  }

  override fun stopShareScreen() {
    legacy.stopShareScreen()
  }

  override fun pauseAssistance() {
    // Dropping the callback silences every forwarded event. resumeAssistance sets it again.
    rtcCallback = null
  }

  /**
   * Restores the constructor's callback before running the interface's default behaviour.
   */
  override fun resumeAssistance() {
    rtcCallback = initialRtcCallback
    super.resumeAssistance()
  }

  override fun notifyReadyToPeer() {
    super.notifyReadyToPeer()
  }

  companion object {
    private const val TAG = "AssistanceV1"
  }
}
