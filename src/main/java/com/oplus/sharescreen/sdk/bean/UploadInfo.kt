/*
 * Carries feedback about an instruction as a Parcelable data class. checkValid requires only
 * callPkg and instructionId. toString logs the lengths of accountT and uniqueId instead of their
 * values and adds the values themselves only when ShareLog debug is on.
 */
package com.oplus.sharescreen.sdk.bean

import android.os.Parcelable
import androidx.annotation.Keep
import app.shareutil.ShareLog
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class UploadInfo(
    var accountT: String = "",          // 账号信息
    var uniqueId: String = "",          // 用户唯一id
    var callPkg: String = "",
    var instructionId: String = "",
    var state: Int = -1
) : Parcelable {

    private fun debugDump(): String {
        return if (ShareLog.isDebugOn()) " debug_info: [accountT=$accountT, uniqueId=$uniqueId]" else ""
    }

    /**
     * 反馈信息检查
     */
    fun checkValid(): Boolean {
        // accountT, uniqueId and state are not checked, so an object whose state is still the
        // default -1 passes.
        return callPkg.isNotBlank() && instructionId.isNotBlank()
    }

    override fun toString(): String {
        return "UploadInfo{" +
                "accountT.length=" + accountT.length +
                ", uniqueId.length=" + uniqueId.length +
                ", callPkg=" + callPkg +
                ", instructionId=" + instructionId +
                ", state=" + state +
                "}" + debugDump()
    }
}
