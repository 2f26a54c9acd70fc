/*
 * Holds the details of an incoming call as a Parcelable data class whose properties default to
 * empty strings and a type of 0. checkValid decides whether the call can be used. toString logs
 * every field except accountT and uniqueId, which are added through debugDump only while ShareLog
 * debug is on.
 */
package com.oplus.sharescreen.sdk.bean

import android.os.Parcelable
import androidx.annotation.Keep
import app.shareutil.ShareLog
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class InCallingInfo(
    var accountT: String = "",
    var uniqueId: String = "",
    var callPkg: String = "",
    var showName: String = "",
    var type: Int = 0,
    var roomIdInfo: String = "",
    var instructionIdInfo: String = "",
    var statusInstructionIdInfo: String = "",
    var resolutionInfo: String = ""
) : Parcelable {

    // account fields are only dumped when debug logging is on
    private fun debugDump(): String {
        return if (ShareLog.isDebugOn()) " debug_info: [accountT=$accountT, uniqueId=$uniqueId]" else ""
    }

    /**
     * 来电信息有效性检查
     */
    fun checkValid(): Boolean {
        // type must equal one of the two CallType codes, 1 or 8, so the default of 0 fails. Every
        // other field except accountT and uniqueId must be non-blank, so whitespace-only strings
        // also fail.
        return (type.equals(CallType.VALUE_APPLY_SCREEN.code) || type.equals(CallType.VALUE_WATCH_SCREEN.code))
                && callPkg.isNotBlank()
                && showName.isNotBlank()
                && roomIdInfo.isNotBlank()
                && instructionIdInfo.isNotBlank()
                && statusInstructionIdInfo.isNotBlank()
                && resolutionInfo.isNotBlank()
    }

    /**
     * accountT and uniqueId are left out here so that they appear only through debugDump.
     */
    override fun toString(): String {
        return "InCallingInfo{" +
                "type=" + type +
                ", callPkg=" + callPkg +
                ", showName=" + showName +
                ", roomIdInfo=" + roomIdInfo +
                ", instructionIdInfo=" + instructionIdInfo +
                ", statusInstructionIdInfo=" + statusInstructionIdInfo +
                ", resolutionInfo=" + resolutionInfo +
                "}" + debugDump()
    }
}
