/*
 * The result contract between PermissionCheckerFragment and the code that asked for the
 * permissions.
 */
package com.coloros.sharescreen.common.permission

interface PermissionResultListener {
    fun onResult(granted: Boolean)
    fun onNoPermissionsRequested()
}
