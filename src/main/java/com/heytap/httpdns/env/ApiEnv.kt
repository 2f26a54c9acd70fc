/*
 * DEV and TEST count as debug; only RELEASE counts as release.
 */
package com.heytap.httpdns.env

val ApiEnv.isDebug: Boolean
    get() = when (this) {
        ApiEnv.DEV, ApiEnv.TEST -> true
        else -> false
    }

val ApiEnv.isRelease: Boolean
    get() = when (this) {
        ApiEnv.RELEASE -> true
        else -> false
    }
