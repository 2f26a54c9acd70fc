/*
 * Drives the screen-capture consent flow for subclasses, and also handles runtime permission
 * requests with rationale dialogs and starting the media foreground service. requestScreenCapture
 * raises projectionRequested and opens the system consent screen. onActivityResult clears that
 * flag and then checks finishPending, disconnected and reRequestProjection in that order. If none
 * of them stops it, an OK result is stored in shareController, passed to mediaConnection, and
 * startMediaService starts and binds the service, whose connection calls the subclass's
 * onMediaServiceConnected. checkPermission sends its outcome to the stored permissionCallback and
 * chooses a rationalPermission, which showRationalDialog turns into a dialog.
 */
package com.coloros.sharescreen.connecting.base

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.IBinder
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.coloros.sharescreen.common.R as CommonR
import com.coloros.sharescreen.common.base.BaseVMActivity
import com.coloros.sharescreen.common.base.BaseViewModel
import com.coloros.sharescreen.common.extensions.dismissWhenShowing
import com.coloros.sharescreen.common.extensions.getDeniedPermission
import com.coloros.sharescreen.common.extensions.getGrantedPermission
import com.coloros.sharescreen.common.extensions.isPermissionGranted
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.permission.PermissionChecker
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.PermissionUtils
import com.coloros.sharescreen.common.utils.SharePreference
import com.coloros.sharescreen.connecting.R
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import app.compat2.BuildVersion
import app.connect.ShareController
import share.ShareLaunchData
import share.ShareStateHolder
import blur.GaussianBlur
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Job
import org.koin.android.ext.android.inject

/**
 * MediaProjection child base activity
 *
 * @param VM view model type
 * @param VB view binding type
 */
abstract class BaseMediaProjectionActivity<VM : BaseViewModel, VB : ViewBinding> :
    BaseVMActivity<VM, VB>() {

    /**
     * Each action string is sent with setPackage(packageName), so it only reaches components of
     * this app; REQUEST_MEDIA_PROJECTION is the request code that onActivityResult matches.
     */
    companion object {
        private const val TAG = "BaseMediaProjectionActivity"
        private const val PREF_NEED_SHOW_CONTACT_GUIDE_DIALOG = "need_show_contact_guide_dialog"
        private const val ACTION_CONNECTING_SERVICE = "sharescreen.intent.action.CONNECTING_SERVICE"
        private const val ACTION_CANCEL_SERVICE = "sharescreen.intent.action.CANCEL_SERVICE"
        private const val ACTION_MEDIA_FOREGROUND_SERVICE =
            "sharescreen.intent.action.MEDIA_FOREGROUND_SERVICE"
        private const val ACTION_START_SHARE = "coloros.intent.action.SHARE_SCREEN"
        private const val WAITING_EXTRA_INFO = "waiting_extra_info"
        private const val REQUEST_MEDIA_PROJECTION = 1
    }

    /**
     * Koin resolves both injected objects on first use; onActivityResult writes the consent result
     * into both of them.
     */
    val mediaConnection: ShareController by inject()
    val shareController: ShareLaunchData by inject()

    /**
     * Holds the last blurred snapshot made by updateActivityBackground so onDestroy can recycle
     * it.
     */
    private var gaussBitmap: Bitmap? = null
    /**
     * Replaced on every checkPermission call and also used by the rationale dialog's negative
     * button. It receives either a denial tag with false, or phoneNumber with true once contacts
     * access has just been granted.
     */
    private var permissionCallback: ((String, Boolean) -> Unit)? = null
    private var disconnected = false
    /**
     * Becomes true when the microphone rationale opens the permission detail screen, so callers
     * can tell the user went there; onDestroy resets it.
     */
    private var recordAudioDetailOpened = false

    /**
     * Stored through SharePreference with a default of false; onDenied sets it to true.
     */
    private var needShowGuideDialog by SharePreference(PREF_NEED_SHOW_CONTACT_GUIDE_DIALOG, false)
    private var rationalDialog: AlertDialog? = null
    /**
     * Chooses which text and action the rationale dialog uses; while it is null,
     * showRationalDialog shows nothing.
     */
    private var rationalPermission: String? = null

    /**
     * projectionConfirmed becomes true only after a consent result passes all the early-exit
     * checks in onActivityResult.
     */
    private var projectionConfirmed: Boolean = false
    /**
     * Only setWaitingForPermission changes this flag; shouldFinishToMain reads it.
     */
    private var waitingForPermission: Boolean = false
    /**
     * Stays true from the consent launch until its result arrives, and both onNewIntent and
     * finishIfProjectionConfirmed check it.
     */
    private var projectionRequested: Boolean = false
    /**
     * Set when finishing is asked for while consent is still pending; the finish then happens when
     * the result comes back.
     */
    private var finishPending: Boolean = false
    /**
     * Set by onNewIntent during a pending request so the next result relaunches consent instead of
     * being used.
     */
    private var reRequestProjection: Boolean = false

    /**
     * hang up
     */
    fun dispatchHangup(reason: HangupReason) {
        // Tears down the connection: it stops the connecting and cancel services, finishes the
        // activity, resets RequestRecordInfo, and dismisses any rationale dialog still showing.
        LogUtil.w(TAG, "dispatch hangup event fail! finish, reason:$reason")
        stopService(
            Intent(ACTION_CONNECTING_SERVICE).setPackage(packageName)
        )
        stopService(
            Intent(ACTION_CANCEL_SERVICE).setPackage(packageName)
        )
        finishActivity()
        RequestRecordInfo.reset()
        if (rationalDialog?.isShowing == true) {
            rationalDialog?.dismissWhenShowing()
        }
    }

    // start ForegroundService
    open fun startMediaService() {
        // The subclass may add WaitingExtraInfo, which is then attached under WAITING_EXTRA_INFO.
        val startServiceIntent = Intent(ACTION_MEDIA_FOREGROUND_SERVICE).setPackage(packageName)
        getWaitingExtraInfo()?.let {
            startServiceIntent.putExtras(Bundle().also { bundle ->
                bundle.putParcelable(WAITING_EXTRA_INFO, it)
            })
        }
        // The same intent is first started as a foreground service and then bound with
        // BIND_AUTO_CREATE, so mediaServiceConnection's callback runs once the binding is made.
        startForegroundService(startServiceIntent)
        bindService(startServiceIntent, mediaServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Only the connected callback reaches the subclass; a disconnect is just logged.
     */
    private val mediaServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtil.i(TAG, "connecting mediaServiceConnection onServiceConnected()")
            onMediaServiceConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtil.w(TAG, "connecting mediaServiceConnection onServiceDisconnected()")
        }
    }

    /**
     * media service connected
     */
    abstract fun onMediaServiceConnected()

    fun requestScreenCapture() {
        try {
            // Set before the launch so that an onNewIntent or a finish request arriving while
            // consent is showing is handled against this request.
            projectionRequested = true
            // On Android 14 and later the intent is built with a config for the default display;
            // earlier versions use the plain consent intent.
            if (BuildVersion.isAndroid14OrLater()) {
                val mediaProjectionManager = getSystemService(MediaProjectionManager::class.java)
                startActivityForResult(
                    mediaProjectionManager.createScreenCaptureIntent(
                        MediaProjectionConfig.createConfigForDefaultDisplay()
                    ), REQUEST_MEDIA_PROJECTION
                )
            } else {
                startActivityForResult(
                    getSystemService(MediaProjectionManager::class.java).createScreenCaptureIntent(),
                    REQUEST_MEDIA_PROJECTION
                )
            }
        } catch (e: Exception) {
            // A failed launch is logged and swallowed, so no result will come back for this
            // request.
            LogUtil.e(TAG, "requestScreenCapturePermission() e=$e")
        }
    }

    /**
     * user denie projection activity.
     */
    abstract fun onProjectionDenied()

    /**
     * Returns true when the state is CONNECTED, or when sharing, launch and permission-waiting are
     * all false. Because && binds tighter than ||, sharing=false, isLaunched=false, waiting=true
     * with a non-CONNECTED state gives false.
     */
    fun shouldFinishToMain(conState: ShareStateHolder): Boolean {
        LogUtil.d(
            TAG,
            "shouldFinishToMainActivity(), ${RequestRecordInfo.sharing}, ${shareController.isLaunched}, $waitingForPermission, ${conState.shareState}"
        )
        return (!RequestRecordInfo.sharing && !shareController.isLaunched
                && !waitingForPermission) || conState.shareState == ShareState.CONNECTED
    }

    /**
     * @return extra info passed to the media service
     */
    open fun getWaitingExtraInfo(): WaitingExtraInfo? = null

    /**
     * show rational dialog
     */
    fun showRationalDialog() {
        LogUtil.d(TAG, "showRationalDialog() $rationalPermission")
        // Dismisses the previous dialog first, so at most one rationale dialog stays referenced.
        rationalPermission?.let {
            rationalDialog?.dismissWhenShowing()
            // Any permission other than RECORD_AUDIO gets the notification wording.
            val title = getString(
                R.string.perm_self_dialog_title,
                getString(
                    if (it == Manifest.permission.RECORD_AUDIO) R.string.perm_self_dialog_mic
                    else R.string.perm_self_dialog_notification
                )
            )
            val summary = if (it == Manifest.permission.RECORD_AUDIO) {
                getString(
                    R.string.perm_self_dialog_summary_mic,
                    getString(R.string.share_screen_name),
                    getString(R.string.perm_self_dialog_mic)
                )
            } else {
                getString(
                    R.string.perm_self_dialog_summary_notification,
                    getString(R.string.share_screen_name),
                    getString(R.string.perm_self_dialog_notification)
                )
            }

            // The microphone case opens the permission detail screen and records that it did; the
            // other case opens the app's notification settings for this uid.
            val onPositive: () -> Unit = if (it == Manifest.permission.RECORD_AUDIO) {
                {
                    PermissionChecker.startPermissionDetail(
                        this,
                        mutableListOf(Manifest.permission.RECORD_AUDIO)
                    )
                    recordAudioDetailOpened = true
                    LogUtil.d(TAG, "startPermissionDetail RECORD_AUDIO")
                }
            } else {
                {
                    NotificationManagerHelper.getInstance().openNotificationSettings(
                        this,
                        packageName,
                        applicationInfo.uid
                    )
                }
            }

            // Reports a denial only while the microphone is still not granted, even when the
            // dialog is about notifications.
            val onNegative: () -> Unit = {
                if (!isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                    permissionCallback?.invoke("RationalDialog_PermissionDenied", false)
                }
            }
            rationalDialog = PermissionChecker.createDialog(
                this,
                title,
                summary,
                onPositive,
                onNegative
            )
            rationalDialog?.show()
        }
    }

    override fun isImmersive(): Boolean {
        return true
    }

    override fun onNightModeChanged() {
        super.onNightModeChanged()
        // Rebuilds an open rationale dialog so it picks up resources for the new night mode.
        if (rationalDialog?.isShowing == true && rationalPermission != null) {
            showRationalDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.d(TAG, "onActivityResult requestCode=$requestCode, resultCode=$resultCode")

        // The order matters: a pending finish wins, then disconnection, then a re-request; only
        // after these is the result accepted.
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            projectionRequested = false
            if (finishPending) {
                LogUtil.w(TAG, "onActivityResult, need finish!")
                finishActivity()
                return
            }

            // The result is dropped and projectionConfirmed stays false.
            if (disconnected) {
                LogUtil.d(TAG, "is disconnected, can not enter room!")
                return
            }

            // Discards this result and opens a fresh consent screen, which sets
            // projectionRequested again.
            if (reRequestProjection) {
                reRequestProjection = false
                requestScreenCapture()
                return
            }

            projectionConfirmed = true
            // Any result code other than RESULT_OK, including a cancelled dialog, goes to
            // onProjectionDenied.
            if (resultCode == Activity.RESULT_OK) {
                shareController.intent = data
                mediaConnection.handleResult(data)
                startMediaService()
            } else {
                // user denies projection dialog.
                onProjectionDenied()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        rationalDialog?.dismissWhenShowing()
        // Frees the pixel memory of the blurred snapshot before the reference is dropped.
        gaussBitmap?.recycle()
        gaussBitmap = null
        recordAudioDetailOpened = false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent while consent is outstanding marks that consent is needed again once the
        // current result returns.
        if (projectionRequested) {
            reRequestProjection = true
        }
        LogUtil.d(TAG, "onNewIntent")
    }

    /**
     * check permission
     *
     * @param allPermission all related permissions
     * @param permissionCallback call when permission denied(RECORD_AUDIO) or READ_CONTACTS granted
     * @param phoneNumber passed back to the callback when READ_CONTACTS is granted
     */
    fun checkPermission(
        allPermission: List<String>,
        permissionCallback: ((String, Boolean) -> Unit)? = null,
        phoneNumber: String = ""
    ) {
        // The callback is stored before the empty check, so an empty call still replaces the
        // earlier callback.
        this.permissionCallback = permissionCallback
        LogUtil.d(TAG, "checkPermission() $allPermission")
        if (allPermission.isEmpty()) {
            return
        }
        // Only the permissions that are currently denied are requested; the contacts and storage
        // checks below use this list.
        val deniedPermissions = getDeniedPermission(allPermission)

        PermissionChecker.requestPermission(
            activity = this,
            permissions = deniedPermissions,
            listener = object : PermissionChecker.PermissionCallback {
                override fun onAllGranted() {
                    LogUtil.d(TAG, "onPermissionGranted()")
                    // The microphone is checked directly because it may have been granted before
                    // this call and so not be in deniedPermissions.
                    if (!isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                        permissionCallback?.invoke("recordAudio_PermissionDenied", false)
                    }
                    // Fires only if contacts access was denied before this request and has now
                    // been granted.
                    if (deniedPermissions.contains(Manifest.permission.READ_CONTACTS)) {
                        permissionCallback?.invoke(phoneNumber, true)
                    }
                    if (deniedPermissions.contains(PermissionUtils.getStoragePermission())) {
                        updateActivityBackground()
                    }
                    // The notification rationale can appear even when every requested permission
                    // was granted, whenever the helper still reports that it is needed.
                    if (NotificationManagerHelper.getInstance().needsNotificationPermission()) {
                        PermissionUtils.setRationalNotification(true)
                        rationalPermission = Manifest.permission.POST_NOTIFICATIONS
                        showRationalDialog()
                    }
                }

                override fun onDenied(permissions: List<String>) {
                    // Rationale choice order: a filtered-denied microphone comes first. Next comes
                    // notifications, when its rationale has not been shown and notifications are
                    // filtered-denied, or when the helper reports the permission is needed. Last
                    // comes the microphone if it is still ungranted, and otherwise null, which
                    // shows nothing.
                    val filteredDeniedPermissions =
                        PermissionChecker.filterDeniedPermissions(
                            this@BaseMediaProjectionActivity,
                            deniedPermissions.toMutableList()
                        )
                    rationalPermission =
                        when {
                            filteredDeniedPermissions.contains(Manifest.permission.RECORD_AUDIO) ->
                                Manifest.permission.RECORD_AUDIO
                            !PermissionUtils.isRationalNotification() &&
                                    filteredDeniedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS) ||
                                    NotificationManagerHelper.getInstance()
                                        .needsNotificationPermission() -> {
                                // Records that the notification rationale has been used, so the
                                // first condition in this branch only passes once.
                                PermissionUtils.setRationalNotification(true)
                                Manifest.permission.POST_NOTIFICATIONS
                            }
                            !isPermissionGranted(Manifest.permission.RECORD_AUDIO) ->
                                Manifest.permission.RECORD_AUDIO
                            else -> null
                        }
                    needShowGuideDialog = true
                    showRationalDialog()
                    // Some of the requested permissions may have been granted even though others
                    // were denied; these are handled the same way as in onAllGranted.
                    val grantedPermissions = getGrantedPermission(deniedPermissions)
                    LogUtil.d(TAG, "onPermissionDenied: $grantedPermissions")
                    if (grantedPermissions.contains(Manifest.permission.READ_CONTACTS)) {
                        // contacts permission has changed from denied to granted.
                        permissionCallback?.invoke(phoneNumber, true)
                    }
                    if (grantedPermissions.contains(PermissionUtils.getStoragePermission())) {
                        updateActivityBackground()
                    }
                }

                override fun onInterrupt(permissions: List<String>) {
                    super.onInterrupt(permissions)
                    LogUtil.d(TAG, "onPermissionInterrupt()")
                }
            }
        )
    }

    fun isWaitingForPermission(): Boolean = waitingForPermission

    fun dismissRationalDialog() {
        LogUtil.d(TAG, "dismissRationalDialog")
        if (rationalDialog?.isShowing == true) {
            rationalDialog?.dismissWhenShowing()
        }
    }

    fun finishActivity() {
        LogUtil.d(TAG, "finishAndRemoveTaskWhenAsRoot() ${isTaskRoot()}")
        // A task-root activity is finished together with its task, while any other activity is
        // only finished.
        if (isTaskRoot()) {
            finishAndRemoveTask()
        } else {
            finish()
        }
        if (BuildVersion.isDefaultSupported()) {
            overridePendingTransition(0, CommonR.anim.activity_exit_alpha)
        }
    }

    fun finishIfProjectionConfirmed() {
        LogUtil.d(TAG, "finishIfProjectionConfirmed() $projectionConfirmed, $projectionRequested")
        // If consent is pending and unconfirmed, the finish is deferred to onActivityResult;
        // otherwise it happens now.
        if (!projectionConfirmed && projectionRequested) {
            finishPending = true
        } else {
            finishActivity()
        }
    }

    fun launchShareScreen() {
        // Finishes with no transition and then opens the share screen in this package. CLEAR_TOP
        // with SINGLE_TOP reuses an existing instance in the task instead of stacking a new one.
        finishActivity()
        overridePendingTransition(0, 0)
        val intent = Intent(ACTION_START_SHARE)
        intent.setPackage(packageName)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        startActivity(intent)
    }

    fun updateActivityBackground(): Job =
        lifecycleScope.launch(Dispatchers.Default) {
            LogUtil.d(TAG, "start set gauss bitmap")
            val gaussBitmap = GaussianBlur.blurActivity(this@BaseMediaProjectionActivity)
            this@BaseMediaProjectionActivity.gaussBitmap = gaussBitmap
            withContext(Dispatchers.Main) {
                val srcBg = viewBinding.root
                gaussBitmap?.let {
                    val background = BitmapDrawable(resources, it)
                    background.colorFilter = PorterDuffColorFilter(
                        getColor(R.color.waiting_activity_background_color),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    srcBg.background = background
                } ?: run {
                    srcBg.background =
                        ColorDrawable(getColor(R.color.waiting_activity_background_color))
                }
                LogUtil.d(TAG, "end set gauss bitmap")
            }
        }

    // getter
    fun isRecordAudioDetailOpened(): Boolean = recordAudioDetailOpened

    // setter
    fun setDisconnected(disconnected: Boolean) {
        // Once true, onActivityResult ignores later consent results.
        this.disconnected = disconnected
    }

    // setter
    fun setWaitingForPermission(waitingForPermission: Boolean) {
        // This value decides whether shouldFinishToMain keeps the activity open while sharing is
        // idle.
        this.waitingForPermission = waitingForPermission
    }

    // setter
    fun setRecordAudioDetailOpened(audioDetailOpened: Boolean) {
        this.recordAudioDetailOpened = audioDetailOpened
    }
}
