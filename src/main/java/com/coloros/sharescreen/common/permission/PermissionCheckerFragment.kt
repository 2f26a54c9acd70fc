/*
 * A headless fragment that performs one runtime permission request for PermissionChecker. start
 * stores the activity, permissions and listener and commits the fragment; onAttach then sends the
 * request. onRequestPermissionsResult removes the fragment, folds the grant results into one
 * boolean and reports it to the listener.
 */
package com.coloros.sharescreen.common.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.coloros.sharescreen.common.utils.LogUtils

class PermissionCheckerFragment : Fragment() {

    companion object {
        private const val PERMISSION_REQ_CODE = 789
        private const val PERMISSION_TAG = "PermissionCheckerFragment"
    }

    private var mActivity: Activity? = null

    private var mListener: PermissionResultListener? = null
    private var mPermissions: Array<String> = arrayOf()

    fun start(
        activity: AppCompatActivity,
        permissions: Array<String>,
        listener: PermissionResultListener
    ) {
        mActivity = activity
        activity.supportFragmentManager.beginTransaction()
            .add(this, PERMISSION_TAG).commit()
        // Setting these fields after commit still works because commit is asynchronous. onAttach
        // runs later on the main thread, and by then both fields are set.
        mListener = listener
        mPermissions = permissions
    }

    fun requestPermissionsIfAttached() {
        // When the activity is gone or finishing, or there is nothing to ask for, no request is
        // sent, so no result arrives and the listener gets no callback.
        if (mActivity != null && !mActivity!!.isFinishing && mPermissions.isNotEmpty()) {
            LogUtils.d(PERMISSION_TAG, "requestPermissions() PERMISSION_REQ_CODE")
            requestPermissions(mPermissions, PERMISSION_REQ_CODE)
            PermissionChecker.setGranted(true)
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
        // The pending flag is cleared and the fragment detached first. commitAllowingStateLoss
        // lets the removal go through even after the activity has saved its state.
        PermissionChecker.setGranted(false)
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        mActivity = null
        // The platform delivers empty arrays when a request is interrupted, and the adapter passes
        // this on as onInterrupt.
        if (permissions.isEmpty()) {
            mListener?.onNoPermissionsRequested()
            return
        }
        // Default granted status is true, if user selects denied item, status changing false
        var granted = true
        // A single denial makes the whole result false. For example, [GRANTED, DENIED] gives false
        // and [GRANTED, GRANTED] gives true. Any other request code leaves granted as true.
        if (requestCode == PERMISSION_REQ_CODE) {
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    granted = false
                    break
                }
            }
        }
        mListener?.onResult(granted)
    }
}
