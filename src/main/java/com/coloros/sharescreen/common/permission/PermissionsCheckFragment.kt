/*
 * A headless fragment that performs one permission request for PermissionCheckerManager and
 * reports back through the manager's shared instance rather than through a listener. start stores
 * the activity and permissions and commits the fragment, and onAttach sends the request.
 * onRequestPermissionsResult removes the fragment, then calls handleInterrupt for an empty result,
 * or handleGranted, with true only if nothing was denied.
 */
package com.coloros.sharescreen.common.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.coloros.sharescreen.common.utils.LogUtils

class PermissionsCheckFragment : Fragment() {

    companion object {
        private const val PERMISSION_REQ_CODE = 789
        private const val PERMISSION_TAG = "PermissionsCheckFragment"
    }

    private var mActivity: Activity? = null

    private var mPermissions: Array<String> = arrayOf()

    fun start(activity: AppCompatActivity, permissions: Array<String>) {
        mActivity = activity
        activity.supportFragmentManager.beginTransaction()
            .add(this, PERMISSION_TAG).commit()
        mPermissions = permissions
    }

    fun requestPermissionsIfAttached() {
        LogUtils.d(PERMISSION_TAG, "mActivity ${mActivity?.isFinishing}, permissions ${mPermissions.isEmpty()}")
        // A missing or finishing activity, or an empty array, means no request is sent, so the
        // manager's listeners stay registered and receive no result.
        if (mActivity != null && !mActivity!!.isFinishing && mPermissions.isNotEmpty()) {
            LogUtils.d(PERMISSION_TAG, "requestPermissions() PERMISSION_REQ_CODE")
            requestPermissions(mPermissions, PERMISSION_REQ_CODE)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtils.d(PERMISSION_TAG, "onAttach()")
        requestPermissionsIfAttached()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        LogUtils.d(PERMISSION_TAG, "onRequestPermissionsResult ")
        // Removal goes through parentFragmentManager, the manager that start added the fragment
        // to, and allows state loss so that it still succeeds after the activity has saved its
        // state.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        if (permissions.isEmpty()) {
            PermissionCheckerManager.instance.handleInterrupt()
            return
        }
        var granted = true
        // One denied entry makes the result false. For example, [GRANTED, DENIED] gives
        // handleGranted(false), which reports the whole requested list as denied.
        if (requestCode == PERMISSION_REQ_CODE) {
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    granted = false
                    break
                }
            }
        }
        PermissionCheckerManager.instance.handleGranted(granted)
    }
}
