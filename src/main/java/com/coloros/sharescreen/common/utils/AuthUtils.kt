package com.coloros.sharescreen.common.utils

import com.oplus.ortc.engine.def.AuthInfo

/**
 * The app's own sign-in to the RTC service that the V2 assistance engine enters rooms with: the
 * service host and the app's credentials. The build carries neither (they belong to the app's
 * service account), so the host and every credential are empty and the service refuses the room.
 */
object AuthUtils {

    fun getHostName(): String = ""

    fun getAuthInfo(): AuthInfo = AuthInfo("", "", "", "", "")
}
