/*
 * Offers static helpers for runtime permissions. requestPermission hands a non-empty list to a
 * PermissionCheckerFragment wrapped in a PermissionResultAdapter, so the fragment's single
 * grant-or-deny result reaches the caller's PermissionCallback. filterDeniedPermissions and
 * shouldShowRationale pick out permissions the system will no longer prompt for.
 * startPermissionDetail and the two dialog builders lead the user to a settings screen to grant
 * those by hand. The shared permissionGranted flag is set and cleared by the fragment around its
 * request and read through isGranted.
 */
package com.coloros.sharescreen.common.permission

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.compat2.BuildVersion
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.extensions.startAppDetailSetting
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.IntentUtils
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.RomVersionUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import kotlin.jvm.JvmStatic

/**
 * Helps to request permissions from the system.
 *
 */
object PermissionChecker {
    /**
     * PermissionCheckerFragment sets this to true when it sends a request and back to false when
     * the result arrives, so it is true only between those two points, whatever the user chooses.
     */
    private var permissionGranted = false

    /**
     * 启动权限详情
     */
    @JvmStatic
    fun startPermissionDetail(
        context: Context,
        noGrantedPermissions: MutableList<String>
    ) {
        // The system permission-detail page is used only when four checks pass: the fallback
        // check, an OS version code of at least 22, the permission package being installed, and
        // the action resolving to an activity. In every other case the app's own detail settings
        // open.
        if (BuildVersion.isFallbackSupported() && RomVersionUtil.getOsVersionCode() >= 22 &&
            ConfigUtil.isPackageInstalled(context, "com.oplus.securitypermission")
            && IntentUtils.isActivityActionSupported(context, "oplus.intent.action.PERMISSION_APP_DETAIL")
        ) {
            // runCatching catches anything thrown while building or starting the intent, such as
            // no activity handling it, so the app detail settings still open through the fallback
            // below.
            val exception = runCatching {
                val intent = Intent("oplus.intent.action.PERMISSION_APP_DETAIL").apply {
                    `package` = "com.oplus.securitypermission"
                    val bundle = Bundle()
                    // The list is copied into an ArrayList because Bundle.putStringArrayList takes
                    // that concrete type, not a MutableList.
                    val noGranted = ArrayList<String>()
                    noGranted.addAll(noGrantedPermissions)
                    bundle.putStringArrayList("permissionList", noGranted)
                    bundle.putString("packageName", context.packageName)
                    bundle.putString("packageLabel", context.getString(R.string.share_screen_name))
                    putExtras(bundle)
                }
                context.startActivity(intent)
            }.exceptionOrNull()
            exception?.let {
                LogUtils.e(TAG, "startPermissionDetail() exception=$exception")
                context.startAppDetailSetting()
            }
        } else {
            context.startAppDetailSetting()
        }
    }

    /**
     * Returns the permissions from the input that are still denied and for which no rationale
     * would be shown. On the platform that is the case once the user has refused a permission for
     * good. Example: for [CAMERA, RECORD_AUDIO], with CAMERA granted and RECORD_AUDIO permanently
     * refused, the result is [RECORD_AUDIO].
     */
    fun filterDeniedPermissions(context: Context, deniedPermissions: MutableList<String>): MutableList<String> {
        val permissions = mutableListOf<String>()
        // An empty input gives a new empty list, not the input itself.
        if (deniedPermissions.isEmpty()) {
            return permissions
        }
        deniedPermissions.forEach {
            // Both conditions must hold. A denied permission that would still show a rationale can
            // be requested again the normal way, so it is left out.
            if (context.checkSelfPermission(it) == PackageManager.PERMISSION_DENIED
                && !shouldShowRationale(context, it)
            ) {
                permissions.add(it)
            }
        }
        return permissions
    }

    /**
     * Create permission request dialog.
     *
     * @param activity  Activity to create.
     * @param title     Dialog title.
     * @param message   Dialog tip.
     * @param negative  Negative button.
     * @param positive  Positive button.
     */
    fun createDialog(
        activity: AppCompatActivity,
        title: String,
        message: CharSequence,
        positive: (() -> Unit)?,
        negative: (() -> Unit)?
    ): AlertDialog {
        // The dialog is not cancelable, so it closes only through one of its two buttons. The
        // positive button carries the settings title.
        return COUIAlertDialogBuilder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(activity.resources.getString(R.string.setting_title)
            ) { dialog: DialogInterface?, which: Int -> onPositiveClick(positive, dialog, which) }
            .setNegativeButton(activity.resources.getString(android.R.string.cancel)
            ) { dialog: DialogInterface?, which: Int -> onNegativeClick(negative, dialog, which) }
            .create()
    }

    /**
     * Create permission request dialog.
     *
     * @param activity  Activity to create.
     * @param title     Dialog title.
     * @param message   Dialog tip.
     * @param negative  Negative button.
     * @param positive  Positive button.
     */
    fun createDialogWithExit(
        activity: AppCompatActivity,
        title: String,
        message: CharSequence,
        positive: (() -> Unit)?,
        negative: (() -> Unit)?,
        showExitButton: Boolean
    ): AlertDialog {
        // This works the same as createDialog, except that the negative button reads exit instead
        // of cancel when showExitButton is true. The click handling does not depend on that flag.
        return COUIAlertDialogBuilder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(activity.resources.getString(R.string.setting_title)
            ) { dialog: DialogInterface?, which: Int -> onPositiveExitClick(positive, dialog, which) }
            .setNegativeButton(activity.resources.getString(if (showExitButton) R.string.exit else android.R.string.cancel)
            ) { dialog: DialogInterface?, which: Int -> onNegativeExitClick(negative, dialog, which) }
            .create()
    }

    /**
     * Each of these four click handlers invokes its callback only when it is non-null, so a null
     * callback adds no action to its button.
     */
    private fun onPositiveClick(positive: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
        positive?.invoke()
    }

    private fun onNegativeClick(negative: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
        negative?.invoke()
    }

    private fun onPositiveExitClick(positive: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
        positive?.invoke()
    }

    private fun onNegativeExitClick(negative: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
        negative?.invoke()
    }

    /**
     * Returns true only while a PermissionCheckerFragment request is waiting for its result, as
     * described on permissionGranted.
     */
    fun isGranted() = permissionGranted

    fun shouldShowRationale(context: Context, permission: String): Boolean {
        // An Activity answers directly. Any other Context is checked by calling PackageManager
        // through reflection. Any exception there, including the method not being found, yields
        // false, so filterDeniedPermissions then treats the permission as having no rationale.
        return if (context is Activity) {
            context.shouldShowRequestPermissionRationale(permission)
        } else {
            val packageManager = context.packageManager
            try {
                val method = PackageManager::class.java.getMethod(
                    "shouldShowRequestPermissionRationale",
                    String::class.java
                )
                method.isAccessible = true
                return method.invoke(packageManager, permission) as Boolean
            } catch (error: Exception) {
                return false
            }
        }
    }

    /**
     * Request permission list.
     *
     * @param activity     Request activity.
     * @param permissions  Permission List.
     * @param listener     Request result listener.
     */
    fun requestPermission(
        activity: AppCompatActivity,
        permissions: List<String>,
        listener: PermissionCallback,
    ) {
        LogUtils.d(TAG, "requestPermission: permissions = $permissions ")
        val permissionArray = permissions.toTypedArray()
        // An empty list reports onAllGranted at once and adds no fragment. Otherwise the adapter
        // turns the fragment's single flag into onAllGranted, or into onDenied carrying the whole
        // requested list.
        if (permissionArray.isNotEmpty()) {
            // The fragment adds itself to the activity and sends the request from its own
            // onAttach, so nothing more needs to be called here.
            PermissionCheckerFragment().apply {
                start(activity, permissionArray, PermissionResultAdapter(listener, permissionArray))
            }
        } else {
            listener.onAllGranted()
        }
    }

    fun setGranted(granted: Boolean) {
        this.permissionGranted = granted
    }

    /**
     * onInterrupt has a default that only logs, so implementers must supply only onAllGranted and
     * onDenied. onInterrupt is reached when the result arrives with an empty permission array.
     */
    interface PermissionCallback {
        fun onAllGranted()
        fun onInterrupt(permissions: List<String>) {
            LogUtils.d(TAG, "permission interrupt")
        }
        fun onDenied(permission: List<String>)
    }

    private const val TAG = "PermissionChecker"
}
