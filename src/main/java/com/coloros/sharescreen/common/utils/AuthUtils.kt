package com.coloros.sharescreen.common.utils

import com.oplus.ortc.engine.def.AuthInfo

/**
 * The app's own sign-in to the RTC service that the V2 assistance engine enters rooms with: the
 * service host (the setting ortc.hostName, host:port) and the app's credentials. The build carries
 * no credentials (they belong to the app's service account), so they are empty.
 */
object AuthUtils {

    fun getHostName(): String = System.getProperty("ortc.hostName", "")

    fun getAuthInfo(): AuthInfo = AuthInfo("", "", "", "", "")
}
