/*
 * Parcelable holder, with its Parcel code generated by @Parcelize, for the peer's phone and
 * contact details, room id, link lifetime and mode flags. Its Int flags take the companion's 0/1
 * constants; the defaults mean a logged-in target, unconfirmed projection, normal modes and 60
 * seconds.
 */
package com.oplus.sharescreen.domain.entities.state.connect

import android.os.Parcelable
import com.coloros.sharescreen.common.utils.LogUtil
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WaitingExtraInfo(
    var phoneNumber: String,

    var contactName: String?,

    var contactUri: String?,

    var roomId: String = "",

    var targetLogin: Int = TARGET_LOGIN,

    var linkEffectiveSeconds: Int = 60,

    var projectionPermissionConfirmed: Int = PROJECTION_NOT_CONFIRMED,

    var shareMode: Int = MODE_NORMAL,

    var showMode: Int = MODE_NORMAL
) : Parcelable {

    companion object {
        const val TARGET_LOGIN = 1

        const val TARGET_NOT_LOGIN = 0

        const val PROJECTION_CONFIRMED = 1

        const val PROJECTION_NOT_CONFIRMED = 0

        const val MODE_NORMAL = 0

        const val MODE_LINK = 1
    }

    /**
     * Masks the phone number through LogUtil and leaves out the URI, link lifetime and flags.
     */
    override fun toString(): String {
        return "WaitingExtraInfo{phoneNumber=${LogUtil.maskMobile(phoneNumber)}," +
                " contactName=$contactName, roomId=$roomId}"
    }
}
