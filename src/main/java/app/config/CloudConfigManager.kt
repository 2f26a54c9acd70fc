/*
 * Holds feature switches as a string-to-string map and answers whether each feature is enabled;
 * every check treats a feature as supported unless its value is exactly "0".
 */
package app.config

import com.coloros.sharescreen.common.utils.LogUtil

/**
 * 云配置管理类
 */
object CloudConfigManager {

    private const val TAG: String = "CloudConfigManager"

    /**
     * 保存云控数据中有关的switch信息
     */
    @JvmField
    var defaultSwitches: Map<String, String> = mapOf(
        "switch_role" to "1",
        "hide_banner" to "1",
        "share_in_speaking_phone" to "1",
        "send_data_reply" to "1",
        "mic_gain" to "1"
    )

    /**
     * 是否支持隐藏Banner条
     */
    fun isHideBannerSupported(): Boolean {
        LogUtil.debug(TAG, "isCloudSupportHideBanner() ${defaultSwitches["hide_banner"]}")
        // A missing key yields null, which is not "0", so an absent switch counts as supported:
        // "1" or null gives true, only "0" gives false.
        return "0" != defaultSwitches["hide_banner"]
    }

    /**
     * 是否支持发送数据回复
     */
    fun isSendDataReplySupported(): Boolean {
        LogUtil.debug(TAG, "isCouldSupportSendDataReply() ${defaultSwitches["send_data_reply"]}")
        // Same rule as the other checks: only "0" disables it.
        return "0" != defaultSwitches["send_data_reply"]
    }

    /**
     * 是否支持通话中共享
     */
    fun isShareInSpeakingPhoneSupported(): Boolean {
        LogUtil.debug(TAG, "isCloudSupportShareInSpeakingPhone() ${defaultSwitches["share_in_speaking_phone"]}")
        return "0" != defaultSwitches["share_in_speaking_phone"]
    }

    /**
     * 是否支持切换角色
     */
    fun isSwitchRoleSupported(): Boolean {
        LogUtil.debug(TAG, "isCloudSupportSwitchRole() ${defaultSwitches["switch_role"]}")
        return "0" != defaultSwitches["switch_role"]
    }
}
