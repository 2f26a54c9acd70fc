/*
 * Records share-screen usage and media-quality analytics by turning each tracked action into an
 * event name plus a string-valued property map and sending it to OplusTrack. init must run first,
 * because it sets the application context that every report reads. The public track and statistics
 * methods build their properties in a lambda. They pass through one of the two category helpers or
 * go straight to onStatisticsEvent, which turns every value into a string, and each report ends at
 * onEvent, which logs it and sends it. The media methods turn accumulated counters into per-report
 * averages and send nothing when no reports were collected.
 */
package com.coloros.sharescreen.common.statistics

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.utils.LogUtil
import com.oplus.statistics.OTrackConfig
import com.oplus.statistics.OplusTrack
import stats.PlayerStats
import stats.PusherStats
import stats.StatsReportData

object StatisticsManager {

    /**
     * These three keys are public, so other code can name the same properties; status is written
     * by trackPushUploadStatus and the two categories by the category helpers.
     */
    const val KEY_STATUS = "key_status"
    const val KEY_FUNC_CATEGORY = "key_function_category"
    const val KEY_APP_CATEGORY = "key_application_category"

    /**
     * Log tag that onEvent uses for the line it writes before each report.
     */
    private const val TAG = "StatisticsManager"

    private const val KEY_SHUTDOWN_REASON = "key_shutdown_reason"
    private const val KEY_SEND_TYPE = "key_send_type"

    private const val KEY_FRAME_RATE = "key_frame_rate"
    private const val KEY_PACKET_LOST = "key_packet_lost"
    private const val KEY_CURRENT_DELAY = "key_current_delay"
    private const val KEY_FRAME_HEIGHT = "key_frame_height"
    private const val KEY_FRAME_WIDTH = "key_frame_width"

    private const val KEY_FPS_RECEIVE = "key_fps_receive"
    private const val KEY_VIDEO_HEIGHT = "key_video_height"
    private const val KEY_VIDEO_WIDTH = "key_video_width"
    private const val KEY_VIDEO_CATON_COUNT = "key_video_caton_count"
    private const val KEY_VIDEO_CATON_DURATION = "key_video_caton_duration"
    private const val KEY_VIDEO_PACKETS_RECEIVE = "key_video_packets_receive"
    private const val KEY_VIDEO_PACKETS_LOST = "key_video_packet_lost"
    private const val KEY_VIDEO_JITTER = "key_video_jitter"
    private const val KEY_VIDEO_JITTER_DELAY = "key_video_jitter_delay"

    private const val KEY_FPS_VIDEO_SEND = "key_fps_video_send"
    private const val KEY_BAND_WIDTH_RATE = "key_band_width_rate"
    private const val KEY_BAND_WIDTH_KBPS = "key_band_width_kbps"
    private const val KEY_PACKET_SEND_DELAY = "delay_packet_send_delay"
    private const val KEY_PACKETS_SENT = "key_packet_sent"

    private const val KEY_INVITE_SOURCE = "key_invite_source"
    private const val KEY_POOR_NETWORK_TIMES = "key_poor_network_times"

    private const val KEY_HIDE_BANNER = "key_hide_banner"
    private const val KEY_ENTRY_SOURCE = "key_entry_source"

    // others
    private const val KEY_SHARE_TOTAL_TIME = "key_share_total_time"

    private const val KEY_APP_NAME = "key_app_name"
    private const val KEY_PACKAGE_NAME = "key_package_name"

    private const val KEY_PAGE_TYPE = "key_page_type"
    private const val KEY_ENTRANCE_NAME = "key_entrance_name"

    // event
    private const val EVENT_CLICK_CONTACTS = "event_click_contacts"

    private const val EVENT_CLICK_INITIATE_SHARE_SCREEN_ENTRY = "event_click_initiate_share_screen_entry"
    private const val EVENT_SUBJECTOR_CONFIRM_GRANT_OPERATION = "event_subjector_confirm_grant_operation"
    private const val EVENT_SUBJECTOR_CLOSE_OPERATION_TRACK = "event_subjector_close_operation_track"
    private const val EVENT_VIEWER_REQUEST_CONTROL_SUCCESS = "event_viewer_request_control_success"
    private const val EVENT_SUBJECTOR_OPEN_OPERATION_TRACK = "event_subjector_open_operation_track"
    private const val EVENT_GRANT_LOGIN_SUCCESS = "event_grant_login_success"
    private const val EVENT_LAUNCH_APPLICATION = "event_launch_application"
    private const val EVENT_CLICK_SEND_INVITATION = "event_click_send_invitation"
    private const val EVENT_INVITE_FAILED_PUSH = "event_invite_failed_push"

    private const val EVENT_RECEIVE_DEFINITE_SHARE_SCREEN = "event_receive_definite_share_screen"
    private const val EVENT_ASSIST_OPEN_OPERATION_TRACK = "event_assist_open_operation_track"
    private const val EVENT_ASSIST_CLOSE_OPERATION_TRACK = "event_assist_close_operation_track"

    private const val VERIFY_CODE_PUSH_SUCCESS = "verify_code_push_success"
    private const val ENTER_VERIFY_CODE = "enter_verify_code"

    private const val EVENT_SWITCH_ROLE_VIEWER_REQUEST = "event_switch_role_viewer_request"
    private const val EVENT_SWITCH_ROLE_VIEWER_REJECT = "event_switch_role_viewer_reject"
    private const val EVENT_SWITCH_ROLE_VIEWER_ACCEPT = "event_switch_role_viewer_accept"

    private const val EVENT_ENTER_WAITING_PAGE = "event_enter_waiting_page"
    private const val GO_WAITING_PAGE_SUCCESS = "go_waiting_page_success"

    // 链路分享
    private const val CLICK_LINK_SHARE = "click_link_share"
    private const val CLICK_SHARE_PANEL_APP = "click_share_panel_app"

    private const val EVENT_PUSH_RECEIVE_UPLOAD_STATUS = "event_push_receive_upload_status"
    private const val EVENT_PUSH_APPLY_SUCCESS = "event_push_apply_success"
    private const val EVENT_PUSH_RECEIVE_SUCCESS = "event_push_receive_success"
    private const val EVENT_SEND_CONNECT_SUCCESS = "event_send_connect_success"

    /**
     * Each of these four events is sent by its statisticsMediaV1 or statisticsMediaV2 method only
     * when that method's report count is positive.
     */
    private const val EVENT_MEDIA_V1_PROJECTOR_STATISTICS = "event_media_v1_projector_statistics"
    private const val EVENT_MEDIA_V1_VIEWER_STATISTICS = "event_media_v1_viewer_statistics"
    private const val EVENT_MEDIA_V2_PROJECTOR_STATISTICS = "event_media_v2_projector_statistics"
    private const val EVENT_MEDIA_V2_VIEWER_STATISTICS = "event_media_v2_viewer_statistics"
    private const val EVENT_PANEL_CLICK_HIDE_BANNER = "event_panel_click_hide_banner"

    private const val EVENT_RECORD_SHARE_TOTAL_TIME = "event_record_share_total_time"

    private const val EVENT_CLICK_FULLSCREEN_PREVIEW = "event_click_fullscreen_preview"
    private const val EVENT_EXIT_FULLSCREEN_PREVIEW = "event_exit_fullscreen_preview"

    private const val EVENT_MEDIA_V1_POOR_NETWORK = "event_media_v1_poor_network"
    private const val EVENT_MEDIA_V2_POOR_NETWORK = "event_media_v2_poor_network"

    private const val EVENT_ENTER_SHARE_SCREEN_PAGE = "event_enter_share_screen_page"

    /**
     * Set only by init, from ctx.applicationContext. Because it is lateinit, any tracking call
     * that reaches onEvent before init throws UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context

    /**
     * Call once before any tracking. Storing the application context rather than ctx keeps this
     * process-wide object from holding on to a shorter-lived context. The tracker is set up with
     * the builder's default config.
     */
    fun init(ctx: Context) {
        appContext = ctx.applicationContext
        val cfg = OTrackConfig.Builder().build()
        OplusTrack.init(appContext, cfg)
    }

    /**
     * Public so tests can send a ready-made string map directly; every tracking method in this
     * object ends here. The log line prints the whole map before sending, and the same fixed id
     * string is passed on every call.
     */
    @VisibleForTesting
    fun onEvent(event: String, logMap: Map<String, String>) {
        LogUtil.info(TAG, "onEvent: event=$event, logMap=$logMap")
        OplusTrack.onCommon(appContext, "2009701", event, logMap)
    }

    // Collects the event data and reports every value as a string.
    private fun onStatisticsEvent(event: String, infoDataAction: (MutableMap<String, Any>.() -> Unit)? = null) {
        // The lambda fills a map of Any first, so callers can put Ints, Longs and Doubles
        // directly. With a null lambda the map stays empty and the event is still sent with no
        // properties.
        val objData = mutableMapOf<String, Any>()
        infoDataAction?.invoke(objData)

        val stringData = mutableMapOf<String, String>()
        // Each value is converted with toString, so a Double average of 30 reaches the tracker as
        // "30.0" and an Int 1 as "1". Keys keep the order they were put in, and a key put twice
        // keeps only its last value.
        objData.forEach {
            stringData[it.key] = it.value.toString()
        }
        onEvent(event, stringData)
    }

    /**
     * Puts the application category before running the caller's lambda, so a lambda that also puts
     * KEY_APP_CATEGORY replaces it. Unlike the function-category helper, this lambda parameter has
     * no default, though null is accepted.
     */
    private fun statisticsWithCommonApplicationCategory(
        event: String,
        type: Int,
        infoDataAction: (MutableMap<String, Any>.() -> Unit)?
    ) {
        onStatisticsEvent(event) {
            put(KEY_APP_CATEGORY, type)
            infoDataAction?.invoke(this)
        }
    }

    /**
     * Same shape as the application helper but under KEY_FUNC_CATEGORY. Every caller in this
     * object passes type 1 and no lambda, so those events carry that single property.
     */
    private fun statisticsWithCommonFunctionCategory(
        event: String,
        type: Int,
        infoDataAction: (MutableMap<String, Any>.() -> Unit)? = null
    ) {
        onStatisticsEvent(event) {
            put(KEY_FUNC_CATEGORY, type)
            infoDataAction?.invoke(this)
        }
    }

    fun trackClickContacts() {
        statisticsWithCommonFunctionCategory(event = EVENT_CLICK_CONTACTS, type = 1)
    }

    /**
     * Sends the event with an empty property map, as do the other methods here that pass no
     * lambda.
     */
    fun trackClickFullscreenPreview() {
        onStatisticsEvent(EVENT_CLICK_FULLSCREEN_PREVIEW)
    }

    fun trackClickInitiateShareScreenEntry() {
        onStatisticsEvent(EVENT_CLICK_INITIATE_SHARE_SCREEN_ENTRY)
    }

    fun trackClickSendInvitation() {
        statisticsWithCommonFunctionCategory(event = EVENT_CLICK_SEND_INVITATION, type = 1)
    }

    /**
     * Accepts any entry-source value. The two wrappers below fix it at 1 for the viewer side and 2
     * for the projector side, so entering as projector sends key_entry_source="2".
     */
    fun statisticsEnterShareScreenPage(entryType: Int) {
        onStatisticsEvent(EVENT_ENTER_SHARE_SCREEN_PAGE) {
            put(KEY_ENTRY_SOURCE, entryType)
        }
    }

    fun trackEnterShareScreenPageAsViewer() = statisticsEnterShareScreenPage(1)

    fun trackEnterShareScreenPageAsProjector() = statisticsEnterShareScreenPage(2)

    fun trackEnterVerifyCode() {
        onStatisticsEvent(ENTER_VERIFY_CODE)
    }

    fun trackEnterWaitingPage() {
        statisticsWithCommonFunctionCategory(event = EVENT_ENTER_WAITING_PAGE, type = 1)
    }

    fun trackExitFullscreenPreview() {
        onStatisticsEvent(EVENT_EXIT_FULLSCREEN_PREVIEW)
    }

    /**
     * pageType is sent as given, so an empty string is reported as an empty value rather than left
     * out.
     */
    fun statisticsGoWaitingPageSuccess(pageType: String) {
        onStatisticsEvent(GO_WAITING_PAGE_SUCCESS) {
            put(KEY_PAGE_TYPE, pageType)
        }
    }

    fun trackGrantLoginSuccess() {
        onStatisticsEvent(EVENT_GRANT_LOGIN_SUCCESS)
    }

    fun trackInviteFailedPush() {
        statisticsWithCommonFunctionCategory(event = EVENT_INVITE_FAILED_PUSH, type = 1)
    }

    fun trackLaunchApplication() {
        onStatisticsEvent(EVENT_LAUNCH_APPLICATION)
    }

    fun statisticsLinkShareApp(packageName: String) {
        onStatisticsEvent(CLICK_SHARE_PANEL_APP) {
            put(KEY_PACKAGE_NAME, packageName)
        }
    }

    /**
     * The entranceStatus argument is stored under the entrance-name key; the two link-share
     * methods send different events and different keys.
     */
    fun statisticsLinkShareEntrance(entranceStatus: String) {
        onStatisticsEvent(CLICK_LINK_SHARE) {
            put(KEY_ENTRANCE_NAME, entranceStatus)
        }
    }

    /**
     * The V1 and V2 poor-network methods use the same property key and differ only in the event
     * name, so the event is what tells the two apart.
     */
    fun statisticsMediaV1PoorNetWork(poorNetWorkTimes: Int) {
        onStatisticsEvent(EVENT_MEDIA_V1_POOR_NETWORK) {
            put(KEY_POOR_NETWORK_TIMES, poorNetWorkTimes)
        }
    }

    fun statisticsMediaV2PoorNetWork(poorNetWorkTimes: Int) {
        onStatisticsEvent(EVENT_MEDIA_V2_POOR_NETWORK) {
            put(KEY_POOR_NETWORK_TIMES, poorNetWorkTimes)
        }
    }

    /**
     * Accepts any Int; the On and Off wrappers below send 1 and 0.
     */
    fun statisticsPanelClickHideBanner(hideBanner: Int) {
        onStatisticsEvent(EVENT_PANEL_CLICK_HIDE_BANNER) {
            put(KEY_HIDE_BANNER, hideBanner)
        }
    }

    fun statisticsPanelClickHideBannerOff() {
        statisticsPanelClickHideBanner(0)
    }

    fun statisticsPanelClickHideBannerOn() {
        statisticsPanelClickHideBanner(1)
    }

    fun trackPushApplySuccess() {
        onStatisticsEvent(EVENT_PUSH_APPLY_SUCCESS)
    }

    fun trackPushReceiveSuccess() {
        onStatisticsEvent(EVENT_PUSH_RECEIVE_SUCCESS)
    }

    /**
     * Uses the public KEY_STATUS key and sends the status Int as its decimal string.
     */
    fun trackPushUploadStatus(status: Int) {
        onStatisticsEvent(EVENT_PUSH_RECEIVE_UPLOAD_STATUS) {
            put(KEY_STATUS, status)
        }
    }

    /**
     * The inviteType argument is stored under the invite-source key.
     */
    fun statisticsReceiveDefiniteShareScreen(inviteType: Int) {
        onStatisticsEvent(EVENT_RECEIVE_DEFINITE_SHARE_SCREEN) {
            put(KEY_INVITE_SOURCE, inviteType)
        }
    }

    /**
     * The helper puts the application category first, then the time and the reason are added. For
     * example, trackRecordShareTotalTimeByApp(2, 95L) sends key_application_category="1",
     * key_share_total_time="95" and key_shutdown_reason="2".
     */
    fun statisticsRecordShareTotalTime(appCategory: Int, hangupReason: Int, timeSeconds: Long) {
        statisticsWithCommonApplicationCategory(event = EVENT_RECORD_SHARE_TOTAL_TIME, type = appCategory) {
            put(KEY_SHARE_TOTAL_TIME, timeSeconds)
            put(KEY_SHUTDOWN_REASON, hangupReason)
        }
    }

    fun trackRecordShareTotalTimeByApp(hangupReason: Int, timeSeconds: Long) {
        statisticsRecordShareTotalTime(appCategory = 1, hangupReason = hangupReason, timeSeconds = timeSeconds)
    }

    /**
     * TYPE_NONE is dropped without any report. The value sent is the enum ordinal, not the
     * constructor argument, so TYPE_WATCH_OTHER sends key_send_type="2". The two match only while
     * the declaration order follows the numbers.
     */
    fun trackSendConnectSuccessWithType(cst: ConnectSuccessType) {
        if (cst != ConnectSuccessType.TYPE_NONE) {
            onStatisticsEvent(EVENT_SEND_CONNECT_SUCCESS) {
                put(KEY_SEND_TYPE, cst.ordinal)
            }
        }
    }

    /**
     * This method and several below pass their event name as a literal instead of a constant, so
     * that name exists only at the call.
     */
    fun trackShareInAppFailed() {
        onStatisticsEvent("event_share_in_app_failed")
    }

    fun trackShowOthersideNotGrantLogin() {
        onStatisticsEvent("event_show_otherside_not_grant_login")
    }

    fun trackAssistCloseOperation() {
        onStatisticsEvent(EVENT_ASSIST_CLOSE_OPERATION_TRACK)
    }

    fun trackAssistOpenOperation() {
        onStatisticsEvent(EVENT_ASSIST_OPEN_OPERATION_TRACK)
    }

    /**
     * Sends the app name and the package name together as two properties of one event.
     */
    fun statisticsStartShareInApp(appName: String, packageName: String) {
        onStatisticsEvent("event_start_share_in_app") {
            put(KEY_APP_NAME, appName)
            put(KEY_PACKAGE_NAME, packageName)
        }
    }

    fun trackSubjectorCloseOperation() {
        onStatisticsEvent(EVENT_SUBJECTOR_CLOSE_OPERATION_TRACK)
    }

    fun trackSubjectorConfirmGrantOperation() {
        onStatisticsEvent(EVENT_SUBJECTOR_CONFIRM_GRANT_OPERATION)
    }

    fun trackSubjectorGrant() {
        onStatisticsEvent("event_subjector_grant_operation")
    }

    fun trackSubjectorOpenOperation() {
        onStatisticsEvent(EVENT_SUBJECTOR_OPEN_OPERATION_TRACK)
    }

    fun trackSwitchRoleViewerAccept() {
        onStatisticsEvent(EVENT_SWITCH_ROLE_VIEWER_ACCEPT)
    }

    fun trackSwitchRoleViewerReject() {
        onStatisticsEvent(EVENT_SWITCH_ROLE_VIEWER_REJECT)
    }

    fun trackSwitchRoleViewerRequest() {
        onStatisticsEvent(EVENT_SWITCH_ROLE_VIEWER_REQUEST)
    }

    fun trackVerifyCodePushSuccess() {
        onStatisticsEvent(VERIFY_CODE_PUSH_SUCCESS)
    }

    fun trackViewerRequestControlSuccess() {
        onStatisticsEvent(EVENT_VIEWER_REQUEST_CONTROL_SUCCESS)
    }

    /**
     * Each StatsReportData field is divided by reportTimes, so the event carries per-report
     * averages. The times > 0 check skips the event when nothing was collected, which also keeps a
     * division by zero from sending Infinity or NaN. For example, framePerSecond 300 over 10
     * reports sends key_frame_rate="30.0".
     */
    fun statisticsMediaV1ProjectorData(statsReportData: StatsReportData) {
        val times = statsReportData.reportTimes
        if (times > 0) {
            onStatisticsEvent(EVENT_MEDIA_V1_PROJECTOR_STATISTICS) {
                put(KEY_FRAME_RATE, statsReportData.framePerSecond.toDouble() / times)
                put(KEY_PACKET_LOST, statsReportData.packetLost.toDouble() / times)
                put(KEY_CURRENT_DELAY, statsReportData.currentDelay.toDouble() / times)
                put(KEY_FRAME_HEIGHT, statsReportData.videoHeight.toDouble() / times)
                put(KEY_FRAME_WIDTH, statsReportData.videoWidth.toDouble() / times)
            }
        }
    }

    /**
     * Averages the same way as the projector report, but sends no packet-loss property.
     */
    fun statisticsMediaV1ViewerData(statsReportData: StatsReportData) {
        val times = statsReportData.reportTimes
        if (times > 0) {
            onStatisticsEvent(EVENT_MEDIA_V1_VIEWER_STATISTICS) {
                put(KEY_FRAME_RATE, statsReportData.framePerSecond.toDouble() / times)
                put(KEY_CURRENT_DELAY, statsReportData.currentDelay.toDouble() / times)
                put(KEY_FRAME_HEIGHT, statsReportData.videoHeight.toDouble() / times)
                put(KEY_FRAME_WIDTH, statsReportData.videoWidth.toDouble() / times)
            }
        }
    }

    /**
     * Sent as the V2 viewer event. Most counters are averaged over reportTimes, but
     * videoPacketsReceived and videoPacketLost are put as they are, without dividing.
     */
    fun statisticsMediaV2PlayerData(playerData: PlayerStats) {
        val times = playerData.reportTimes
        if (times > 0) {
            onStatisticsEvent(EVENT_MEDIA_V2_VIEWER_STATISTICS) {
                put(KEY_FPS_RECEIVE, playerData.fpsReceive.toDouble() / times)
                put(KEY_VIDEO_HEIGHT, playerData.videoHeight.toDouble() / times)
                put(KEY_VIDEO_WIDTH, playerData.videoWidth.toDouble() / times)
                put(KEY_VIDEO_CATON_COUNT, playerData.videoCatonCount.toDouble() / times)
                put(KEY_VIDEO_CATON_DURATION, playerData.videoCatonDuration.toDouble() / times)
                put(KEY_VIDEO_PACKETS_RECEIVE, playerData.videoPacketsReceived)
                put(KEY_VIDEO_PACKETS_LOST, playerData.videoPacketLost)
                put(KEY_VIDEO_JITTER, playerData.jitter.toDouble() / times)
                put(KEY_VIDEO_JITTER_DELAY, playerData.jitterDelay.toDouble() / times)
            }
        }
    }

    /**
     * Sent as the V2 projector event. The frame rate, size, bandwidth and send delay are averaged,
     * while packetsSent is put as it is; for example, bandWidthKbps 4000 over 4 reports sends
     * key_band_width_kbps="1000.0".
     */
    fun statisticsMediaV2PusherData(pusherData: PusherStats) {
        val times = pusherData.reportTimes
        if (times > 0) {
            onStatisticsEvent(EVENT_MEDIA_V2_PROJECTOR_STATISTICS) {
                put(KEY_FPS_VIDEO_SEND, pusherData.fpsVideoSend.toDouble() / times)
                put(KEY_VIDEO_HEIGHT, pusherData.videoHeight.toDouble() / times)
                put(KEY_VIDEO_WIDTH, pusherData.videoWidth.toDouble() / times)
                put(KEY_BAND_WIDTH_RATE, pusherData.bandwidthRate.toDouble() / times)
                put(KEY_BAND_WIDTH_KBPS, pusherData.bandWidthKbps.toDouble() / times)
                put(KEY_PACKET_SEND_DELAY, pusherData.packetSendDelay.toDouble() / times)
                put(KEY_PACKETS_SENT, pusherData.packetsSent)
            }
        }
    }

    /**
     * The type parameter is not declared as a property and is never read. Only ordinal reaches the
     * report, through trackSendConnectSuccessWithType.
     */
    enum class ConnectSuccessType(type: Int) {
        TYPE_NONE(0), TYPE_TO_BE_WATCHED(1), TYPE_WATCH_OTHER(2)
    }
}
