/*
 * Parcelable holder of the optional Intent given to onAppEnter; toString prints it.
 */
package com.coloros.sharescreen.common.compat.appswitch.bean

import android.content.Intent
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LocalAppEnterInfo(var intent: Intent? = null) : Parcelable {
    override fun toString(): String = "LocalAppEnterInfo{intent=$intent}"
}
