/*
 * Decides whether the screen-share microphone is on by choosing between an in-memory switch and
 * stored preferences, depending on whether a session is active. While ShareStateHolder.isActive is
 * true, reads and writes use the runtime switch. Otherwise they use
 * PreferenceKeys.microPhoneEnable, where -1 defers to a role-specific preference. Legacy keys are
 * migrated into the current preferences once, when the object is first initialised.
 */
package microphone

import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.PreferenceKeys
import com.coloros.sharescreen.common.utils.SharePreference
import share.ShareStateHolder

/**
 * 统一管理投屏麦克风开启状态，读取配置与运行期状态。
 */
object MicrophoneStateManager {
    private const val TAG = "MicrophoneStateManager"

    // 最近一次设置的麦克风开关状态
    var cachedMicEnabled: Boolean = false

    /** 运行期开关（仅在投屏中生效）。 */
    private var micEnabledState: Boolean = true

    /**
     * Runs on first access of the object, so legacy values are copied before any read of the role
     * preferences.
     */
    init {
        migrateLegacyPrefs()
    }

    /**
     * 读取麦克风开启状态（投屏中返回运行期开关，其余场景回退到配置）。
     */
    fun isMicEnabled(conState: ShareStateHolder): Boolean {
        return if (conState.isActive) {
            micEnabledState // 投屏中 → 直接返回投屏过程中设置的状态
        } else {
            isMicEnabledByConfig(conState) // 投屏前/后 → 回落为配置
        }
    }

    /**
     * 更新麦克风开关。
     *
     * @param enabled  true=开启，false=静音
     * @param conState 当前连接状态，用于判断是否处于投屏中
     */
    fun setMicEnabled(enabled: Boolean, conState: ShareStateHolder) {
        // Writes during a session touch only the runtime switch, leaving the stored setting
        // unchanged for the next session.
        if (conState.isActive) {
            micEnabledState = enabled
        } else {
            PreferenceKeys.microPhoneEnable = if (enabled) 1 else 0
        }
        // Updated in both branches, so it reflects the last requested value whichever store
        // received it.
        cachedMicEnabled = enabled
    }

    /** 复位麦克风相关运行期状态。 */
    fun resetMicEnabledState() {
        micEnabledState = true
    }

    /**
     * 软件版本升级做配置的兼容
     * 1. compatible old version
     * 2. compatible mic enable state;
     */
    fun migrateLegacyPrefs() {
        try {
            val oldState =
                SharePreference("share_screen_initiator_microphone_enable", 0).preferences
            // Copies an old value only when the new key is absent, so a value already migrated or
            // set is never overwritten.
            if (!oldState.contains("share_screen_initiator_microphone_enable") &&
                oldState.contains("initiator_micphone_enable")
            ) {
                val previousInitiatorMicEnable =
                    oldState.getBoolean(
                        "initiator_micphone_enable",
                        false
                    )
                LogUtils.info(
                    TAG,
                    "compatInfo() compatInitiatorMicEnable=$previousInitiatorMicEnable"
                )
                PreferenceKeys.isInitiatorMicEnabled = previousInitiatorMicEnable
            }
            if (!oldState.contains("share_screen_receiver_microphone_enable") &&
                oldState.contains("sp_enable_microphone")
            ) {
                val previousReceiverMicEnable =
                    oldState.getBoolean("sp_enable_microphone", false)
                LogUtils.info(
                    TAG,
                    "compatInfo() compatReceiverMicEnable=$previousReceiverMicEnable"
                )
                PreferenceKeys.isReceiverMicEnabled = previousReceiverMicEnable
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "compatInfo exception: $e")
        }
    }

    /**
     * 投屏前/后，从配置读取麦克风状态
     *
     * 读取麦克风开关状态：
     * - 若配置值为 -1，根据角色回退到对应的默认配置
     * - 其余情况配置值为 1 表示开启
     */
    @VisibleForTesting
    fun isMicEnabledByConfig(conState: ShareStateHolder): Boolean {
        // Example: a stored -1 while sharing returns isInitiatorMicEnabled; a stored 0 returns
        // false; any value other than -1 and 1 also returns false.
        return when (PreferenceKeys.microPhoneEnable) {
            -1 -> if (conState.isSharing) PreferenceKeys.isInitiatorMicEnabled else PreferenceKeys.isReceiverMicEnabled
            else -> PreferenceKeys.microPhoneEnable == 1
        }
    }
}
