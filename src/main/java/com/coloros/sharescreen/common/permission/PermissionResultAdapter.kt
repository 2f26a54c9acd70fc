/*
 * Converts PermissionCheckerFragment's single granted flag into PermissionCallback calls, always
 * passing the full requested list to onDenied and onInterrupt.
 */
package com.coloros.sharescreen.common.permission

class PermissionResultAdapter(
    private val listener: PermissionChecker.PermissionCallback,
    private val permissions: Array<String>
) :
    PermissionResultListener {
    override fun onResult(granted: Boolean) {
        if (granted) {
            listener.onAllGranted()
        } else {
            listener.onDenied(permissions.toList())
        }
    }

    override fun onNoPermissionsRequested() {
        listener.onInterrupt(permissions.toList())
    }
}
