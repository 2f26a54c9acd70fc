package com.oplus.sharescreen.domain.entities.request

import android.os.Parcelable
import androidx.annotation.Keep
import com.coloros.sharescreen.common.extensions.anonymize
import kotlinx.android.parcel.Parcelize

/**
 * The invitation a push message carries to the invited side: the instruction ids, the room, the
 * inviter's number and screen, the share type (isMaster) and when the server sent it.
 */
@Keep
@Parcelize
data class PushApplyInfo(
    var instructionId: String = "",
    var statusInstructionId: String = "",
    var roomInfoLink: String = "",
    var roomId: String = "",
    var mobile: String = "",
    var resolution: String = "",
    var isMaster: Int = 0,
    var pushMillis: Long = 0,
    var senderApkVersion: Int = 0,
    var mediaSupportCode: Int = 0
) : Parcelable {
    override fun toString(): String {
        return "PushApplyInfo{instructionId=$instructionId, statusInstructionId=$statusInstructionId, " +
            "mobile=${mobile.anonymize()}, isMaster=$isMaster, pushMillis=$pushMillis}"
    }
}
