/*
 * Parcelable pair of optional target name and resuming package name given to onAppExit; both
 * default to null and appear in toString.
 */
package com.coloros.sharescreen.common.compat.appswitch.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LocalAppExitInfo(var targetName: String? = null, var resumingPackageName: String? = null) : Parcelable {
    override fun toString(): String =
        "LocalAppExitInfo{targetName=$targetName, resumingPackageName=$resumingPackageName}"
}
