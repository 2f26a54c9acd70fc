/*
 * Carries a pending share-screen request as a Parcelable bean that can be passed in a Bundle or
 * Intent. checkValid accepts it only when type equals the apply or watch CallType code and every
 * string field except accountT is non-blank.
 */
package com.oplus.sharescreen.sdk.bean

import android.os.Parcelable
import androidx.annotation.Keep
import app.shareutil.ShareLog
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class WaitingInfo(
    var accountT: String = "",
    var uniqueId: String = "",
    var callPkg: String = "",
    var showName:String ="",
    var type: Int = 0,
    var observerUserId: String = "",//主控方id
    var clientUserId: String = "",//被控方id
) : Parcelable {
    private fun debugDump(): String =
        if (ShareLog.isDebugOn()) {
            " debug_info: " +
                "[accountT=$accountT, uniqueId=$uniqueId, observerUserId=$observerUserId, " +
                "clientUserId=$clientUserId]"
        } else {
            ""
        }

    /**
     * 检测Bean完整性
     */
    fun checkValid(): Boolean =
        (type == CallType.VALUE_APPLY_SCREEN.code || type == CallType.VALUE_WATCH_SCREEN.code) &&
            uniqueId.isNotBlank() &&
            callPkg.isNotBlank() &&
            showName.isNotBlank() &&
            observerUserId.isNotBlank() &&
            clientUserId.isNotBlank()

    /**
     * Prints only the lengths of the three ids, so a uniqueId of "abc" shows as uniqueId.length=3.
     * The raw ids and accountT are appended by debugDump only while ShareLog debug is on.
     */
    override fun toString(): String =
        (
            "WaitingInfo" +
                "{type=$type, uniqueId.length=${uniqueId.length}, callPkg=$callPkg, " +
                "showName=$showName, observerUserId.length=${observerUserId.length}, clientUserId.length=${clientUserId.length}}"
            ) + debugDump()
}
