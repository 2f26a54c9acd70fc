/*
 * Reports whether the current process runs as the foreground user. It picks the user-id APIs by
 * build version and defaults to true.
 */
package user

import android.app.OplusActivityManager
import app.compat2.BuildVersion
import com.coloros.sharescreen.common.utils.LogUtil
import com.oplus.compat.os.UserHandleNative
import com.oplus.wrapper.os.UserHandle
import com.oplusx.sysapi.app.ActivityManagerNative

object UserHandleCompat {

    private const val TAG = "UserHandleCompat"

    /**
     * 检查当前用户
     * <p>
     * 如果当前用户在前台,返回true.
     */
    fun isCurrentUserProcess(): Boolean {
        // Stays true when isFallbackSupported is false or any call throws, so a failure reads as
        // being the current user.
        var result = true
        try {
            if (BuildVersion.isFallbackSupported()) {
                // The foreground user comes from one of three activity-manager APIs, chosen by
                // these two build checks.
                val currentUser = if (BuildVersion.isAndroid14OrLaterOplus()) {
                    OplusActivityManager().currentUser
                } else {
                    if (BuildVersion.isAndroid14OrLater()) {
                        ActivityManagerNative.getCurrentUser()
                    } else {
                        com.oplus.compat.app.ActivityManagerNative.getCurrentUser()
                    }
                }
                val myUserId = if (BuildVersion.isAndroid14OrLater()) {
                    UserHandle.myUserId()
                } else {
                    UserHandleNative.myUserId()
                }
                LogUtil.debug(TAG, "cur=$currentUser, proc=$myUserId")
                // If the foreground user is 0 and the process user is 10, the result is false.
                result = (currentUser == myUserId)
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "checkProcessUserId() Exception=$e")
        }
        LogUtil.debug(TAG, "checkProcessUserId() result=$result")
        return result
    }
}
