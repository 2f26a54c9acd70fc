/*
 * Wraps a single push content string in a Parcelable. toString reports only whether the string is
 * blank and adds the content itself only when ShareLog debug is on.
 */
package com.oplus.sharescreen.sdk.bean

import android.os.Parcelable
import androidx.annotation.Keep
import app.shareutil.ShareLog
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class PushContentInfo(
    var pushContent: String = ""
) : Parcelable {

    private fun debugDump(): String {
        return if (ShareLog.isDebugOn()) " debug_info: [pushContent=$pushContent]" else ""
    }

    override fun toString(): String {
        return "PushContentInfo{" +
                "pushContent.isNotBlank=" + pushContent.isNotBlank() +
                "}" + debugDump()
    }
}
