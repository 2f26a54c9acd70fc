package com.coloros.sharescreen.common.utils

import android.annotation.SuppressLint
import android.provider.Settings
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.encrypt.AesUtil
import java.time.Instant

/**
 * The user ID util class, used to get userId .
 *
 */
object UserIdUtil {
    /**
     * the BUSINESS AES key
     */
    private const val ENCRYPT_KEY_BUSINESS = "YOUR_BUSINESS_AES_KEY"
    /**
     * the BUSINESS id
     */
    private const val BUSINESS_ID = "YOUR_BUSINESS_ID"
    /**
     * the default UserId
     */
    private var defaultUserId: String = "6098398790"
    /**
     * the preference that stores the userId
     */
    private val userIdPreference = SharePreference("user_id_preference", "")
    /**
     * Unique user ID, which varies from phone to phone in the system
     */
    private var userId: String by userIdPreference

    /**
     * This Method will provide a userId, and it format is {businessId}-{userId}-{unixTimeStamp}.
     * and using AES encrypt to encrypted it .
     * @param userId the origin UserId
     * @return userId the encrypted UserId
     */
    @JvmStatic
    fun buildEncryptedUserId(userId: String): String {
        // Epoch seconds, so the plaintext and its ciphertext change every second.
        val unixTimeStamp = Instant.now().epochSecond
        // Example: userId "12345678" gives "<BUSINESS_ID>-12345678-<seconds>" before encryption.
        val originEncUserId =  "$BUSINESS_ID-$userId-$unixTimeStamp"
        return AesUtil.encrypt(ENCRYPT_KEY_BUSINESS, originEncUserId)
    }

    /**
     * This Method will provide a userId, derived from the hash code of androidId.
     * @return String the derived id
     */
    @SuppressLint("HardwareIds")
    private fun generateDeviceId(): String {
        // Only the hash of the id is kept, never the id itself.
        val generatedId = Settings.Secure.getString(
            BaseApplication.getInstance().getContentResolver(),
            Settings.Secure.ANDROID_ID
        ).hashCode().toString()
        val length = generatedId.length
        // Drops the first character, which is '-' for negative hashes. "-123456789" (length 10)
        // gives "12345678", and "123456789" gives "23456789".
        return generatedId.substring(1, if (length > 9) 9 else length)
    }

    /**
     * This Method will provide the stored userId.
     * It generates and stores one from androidId when none is stored yet.
     */
    fun getUserId2(): String {
        val backSpaceId = getStoredUserId()
        // A stored literal "null" is treated as absent, just like a blank value.
        if (backSpaceId.isBlank() || backSpaceId == "null") {
            setStoredUserId(generateDeviceId())
        }
        // The value is read back, so callers get what the preference holds after storing.
        return getStoredUserId()
    }

    fun getDefaultUserId(): String {
        return defaultUserId
    }

    private fun getStoredUserId(): String {
        return userId
    }

    private fun setStoredUserId(value: String) {
        userId = value
    }
}
