package com.coloros.sharescreen.common.utils

import com.coloros.sharescreen.common.utils.encrypt.SecureSharePreference

/**
 * The app's settings and flags, kept in the default preferences file. The keys of the settings
 * are the ones the backup writes.
 */
object PreferenceKeys {

    /**
     * Who may invite this device: 0 everyone, 1 contacts only, 2 no one.
     */
    var receiveWhoPref: Int by SharePreference("sp_setting_receive_who", 0)
    var receiveWho: Int by ::receiveWhoPref

    var hideNotificationPref: Boolean by SharePreference("sp_is_hide_notification", false)
    var isHideNotification: Boolean by ::hideNotificationPref

    /**
     * -1 until the user sets the microphone, then 1 on or 0 off; -1 falls back to the role's value.
     */
    var microPhoneEnable: Int by SharePreference("sp_microphone_enable", -1)
    var isInitiatorMicEnabled: Boolean by SharePreference("share_screen_initiator_microphone_enable", true)
    var isReceiverMicEnabled: Boolean by SharePreference("share_screen_receiver_microphone_enable", true)

    /**
     * Set while the user was sent to the permission settings page.
     */
    var lastGoSettingPref: Boolean by SharePreference("sp_last_go_setting", false)

    /**
     * Set once the notification-permission rationale has been shown.
     */
    var rationalNotificationPref: Boolean by SharePreference("sp_rational_notification", false)

    /**
     * Restored account values, held until they are synced to the account.
     */
    var brRestoreNeedSync: Boolean by SharePreference("sp_br_restore_need_sync", false)
    var brTempId: String by SecureSharePreference("sp_br_temp_id", "KeyBrTempId")
    var brTempMobile: String by SecureSharePreference("sp_br_temp_mobile", "KeyBrTempMobile")

    @JvmName("readReceiveWhoPref")
    fun getReceiveWhoPref(): Int = receiveWhoPref

    @JvmName("writeReceiveWhoPref")
    fun setReceiveWhoPref(value: Int) {
        receiveWhoPref = value
    }

    @JvmName("readHideNotificationPref")
    fun getHideNotificationPref(): Boolean = hideNotificationPref

    @JvmName("writeHideNotificationPref")
    fun setHideNotificationPref(value: Boolean) {
        hideNotificationPref = value
    }

    fun isRationalEnabled(): Boolean = rationalNotificationPref

    fun isRationalNotificationEnabled(): Boolean = rationalNotificationPref

    /**
     * The permissions a launch from the SDK asks for.
     */
    fun getPermissions(): List<String> = RequiredPermissions.getSdkPermissions()
}
