/*
 * Handles an incoming screen-share push by turning its JSON into a PushApplyInfo, running a fixed
 * sequence of checks, and reporting each outcome to the server as a numeric status. checkContent
 * is the entry point. It runs the local checks, asks the server for the other side's status in
 * getOtherSideStatusAndCall, and then hands over to dealPush. dealPush applies the user's
 * receive-from preference, then claims the global RequestRecordInfo.sharing flag and sets
 * shareController state before it opens the incoming-share UI on the main thread. Every rejection
 * uploads its own status code through uploadPushStatus, except three paths: an invalid token, a
 * busy reply from the other side, and a failed first upload.
 */
package com.coloros.sharescreen.connecting.receiver.service

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import app.account.TokenSource
import callback.RequestResult
import app.compat2.BuildVersion
import app.compat2.StatusBarCompat
import app.network.RequestApi
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.extensions.isPermissionGranted
import com.coloros.sharescreen.common.extensions.startActivityFromControlCenter
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.ContactsUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.PermissionUtil
import com.coloros.sharescreen.common.utils.PreferenceKeys
import com.coloros.sharescreen.statemanager.StateManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.sharescreen.data.request.RequestIntentFactory
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.request.GetResult
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import com.oplus.sharescreen.domain.entities.state.share.getShareTypeByPushInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import share.ShareStateHolder
import user.UserHandleCompat
import java.util.HashMap
import kotlin.math.abs

/**
 * Its dependencies are pulled lazily from Koin, so they resolve on first use rather than at
 * construction.
 */
class PushContentParser : KoinComponent {
    private val shareController by inject<ShareStateHolder>()

    private val authChecker by inject<TokenSource>()
    /**
     * Serves two purposes: uploadResult reports this device's status, and getResult queries the
     * other side's status.
     */
    private val uploadRepository by inject<RequestApi>()

    /**
     * The order of checks matters. If the first receipt upload fails, nothing else runs and no
     * further status is sent. Each later rejection sends exactly one status code and stops.
     */
    suspend fun checkContent(info: PushApplyInfo) {
        // step 1: upload receive status first, if upload failed return directly
        if (!uploadPushStatus(info, STATUS_RECEIVE_SUC)) {
            LogUtil.warn(TAG, "upload receive suc fail, return")
            return
        }

        // A push handled in a process that does not belong to the current user is reported and
        // dropped.
        if (!UserHandleCompat.isCurrentUserProcess()) {
            LogUtil.warn(TAG, "processUser is not the currentUser, return")
            uploadPushStatus(info, STATUS_USER_ID_NOT_MATCH)
            return
        }

        // step 2: check push time suitability if need, if suit upload failed return directly
        if (!checkPushTimeIfNeed(info)) {
            LogUtil.warn(TAG, "parseContent() checkPushTimeIfNeed false, return")
            uploadPushStatus(info, STATUS_PUSH_TIMEOUT)
            return
        }

        // step 3: check mobile suitability, if suit upload failed return directly
        if (info.mobile.isBlank()) {
            LogUtil.notice(TAG, "parseContent() empty mobile, do not deal it")
            uploadPushStatus(info, STATUS_PUSH_EMPTY_MOBILE)
            return
        }

        // step 4: check incall state, if is in call upload failed return directly
        if (StateManager.getInstance().isPhoneNotSharing()) {
            LogUtil.warn(TAG, "parseContent(), push content, is isIncall!")
            uploadPushStatus(info, STATUS_PUSH_SCENE_ISINCALL)
            return
        }

        // This flag is checked again in dealPush, because it can change while the remote status
        // request is suspended.
        if (RequestRecordInfo.sharing) {
            LogUtil.warn(TAG, "parseContent(), push content, is isSharing!")
            uploadPushStatus(info, STATUS_USER_SHARING)
            return
        }

        // step 5: check authentication(src number and authed)
        if (authChecker.checkTokenValid() != true) {
            LogUtil.warn(TAG, "src mobile empty or authed false, ignore!")
            return
        }

        // step 8: pull for other side status
        getOtherSideStatusAndCall(info)
    }

    /**
     * The window is symmetric because abs is used, so clock skew in either direction is tolerated.
     * For example, a push stamped 30 s in the future passes, one 61 s old fails, and a difference
     * of exactly 60000 ms fails because the comparison is strict.
     */
    fun checkPushTimeIfNeed(info: PushApplyInfo): Boolean {
        val now = System.currentTimeMillis()
        val pushTime = info.pushMillis
        LogUtil.trace(TAG, "checkPushTimeIfNeed() now=$now, pushTime=$pushTime")
        val result = abs(now - pushTime) < CHECK_PUSH_TIME_THRESHOLD
        LogUtil.trace(TAG, "checkPushTimeIfNeed() result=$result")
        return result
    }

    /**
     * This never throws and never returns null. Blank input, malformed JSON or a null result from
     * Gson all fall back to a default PushApplyInfo.
     */
    fun convertPushContentInfo(content: String): PushApplyInfo {
        var info: PushApplyInfo? = null
        if (content.isNotBlank()) {
            try {
                val type = object : TypeToken<PushApplyInfo>() {}.type
                info = Gson().fromJson(content, type)
            } catch (e: Exception) {
                LogUtil.warn(TAG, "convertPushContentInfo Exception = $e")
            }
        }
        LogUtil.trace(TAG, "convertPushContentInfo() result=$info")
        return info ?: PushApplyInfo()
    }

    @VisibleForTesting
    suspend fun getOtherSideStatusAndCall(info: PushApplyInfo) {
        //send other side status request
        val map = HashMap<String, String>().apply {
            // The query uses statusInstructionId, while status uploads use info.instructionId.
            put("instructionId", info.statusInstructionId)
            put("packageName", CONTROL_PKG)
        }
        val remoteResult = uploadRepository.getResult(map)
        if (remoteResult.isSuccess()) {
            // The cast relies on isSuccess() meaning the result is a RequestResult.Success
            // carrying GetResult.
            val remoteStatus = (remoteResult as RequestResult.Success<GetResult>).data.status
            LogUtil.trace(TAG, "getOtherSideStatusAndCall() other side status=$remoteStatus")
            // Remote statuses 13, 15, 9 and 25 end handling silently, with no upload. Any other
            // status, and a failed request (else branch), both continue to dealPush, so a network
            // error does not block the push.
            when (remoteStatus) {
                PUSH_CANT_SHARE_STATUS -> return
                PUSH_INCALL_STATUS -> return
                PUSH_ISBUSY_STATUS -> return
                PUSH_ISRECEIVING_STATUS->return
            }
            dealPush(info)
        } else {
            LogUtil.warn(TAG, "getOtherSideStatusAndCall fail!")
            dealPush(info)
        }
    }

    /**
     * On builds where BuildVersion.isDefaultSupported() is true, the router in-call intent is
     * used; otherwise the plain in-calling intent is used. forceAllowAlertWindow always runs
     * first.
     */
    private fun startControlCenterActivity(context: Context, info: PushApplyInfo) {
        PermissionUtil.forceAllowAlertWindow(context)
        context.startActivityFromControlCenter(if (BuildVersion.isDefaultSupported()) {
            RequestIntentFactory.buildRouterInCallIntent(context, info)
        } else RequestIntentFactory.buildInCallingIntent(context, info))
    }

    @VisibleForTesting
    suspend fun dealPush(info: PushApplyInfo) {
        val uploadStaForSetting = getUploadStatusForSetting(BaseApplication.getInstance(), info)
        if (uploadStaForSetting != -1) {
            //deal by setting
            uploadPushStatus(info, uploadStaForSetting)
            return
        }

        //deal push mesage
        if (RequestRecordInfo.sharing) {
            LogUtil.warn(TAG, "dealPush(), is sharing!")
            uploadPushStatus(info, STATUS_USER_SHARING)
            return
        }

        //check shareType first
        val shareType = getShareTypeByPushInfo(info.isMaster)

        if (shareType == ShareType.UNKNOWN) {
            LogUtil.warn(TAG, "dealPush(), push ShareType.UNKNOWN illegal!")
            uploadPushStatus(info, STATUS_PUSH_SHARETYPE_UNKNOWN)
            return
        }

        //deal mater or share
        //set sharetype and share state immediately
        LogUtil.trace(TAG, "dealPush(), set isSharing true")
        // The flag is set before switching to Main, so a later push reaching either sharing check
        // is refused with STATUS_USER_SHARING. Nothing shown here resets the flag.
        RequestRecordInfo.sharing = true
        shareController.shareType = shareType
        shareController.isConnected = false

        // Both the status-bar and notification checks and the launch run on the main thread.
        withContext(Dispatchers.Main) {
            val isFullScreen = StatusBarCompat.isFullScreen()
            val notificationEnabled = NotificationManagerHelper.getInstance().isNotificationEnabled()
            LogUtil.log(TAG, "start incalling scene: $isFullScreen, $notificationEnabled")
            // A service receives the push only when the screen is full screen and notifications
            // are enabled. The info travels as a Parcelable under "content_info". Otherwise, the
            // activity is started directly.
            if (isFullScreen && notificationEnabled) {
                val managerIntent = Intent("sharescreen.intent.action.FULL_SCREEN_RECEIVE_SERVICE")
                managerIntent.setPackage(BaseApplication.getInstance().packageName)
                val bundle = Bundle()
                bundle.putParcelable("content_info", info)
                managerIntent.putExtras(bundle)
                BaseApplication.getInstance().startService(managerIntent)
            } else {
                startControlCenterActivity(BaseApplication.getInstance(), info)
            }
        }
    }

    /**
     * The statistics event is recorded before the network call, whether or not the upload
     * succeeds. The return value reports only whether the upload succeeded.
     */
    private suspend fun uploadPushStatus(info: PushApplyInfo, status: Int): Boolean {
        LogUtil.trace(TAG, "uploadPushStatus() status=$status")
        StatisticsManager.trackPushUploadStatus(status)
        val params = HashMap<String, String>().apply {
            put("packageName", CONTROL_PKG)
            put("instructionId", info.instructionId)
            put("status", status.toString())
        }
        return uploadRepository.uploadResult(params).isSuccess()
    }

    /**
     * Maps the receive-who preference as follows: 1 runs the contacts check, 0 gives -1 (accept),
     * 2 gives STATUS_RECEIVE_ROLE_REFUSE, and any other value also gives -1.
     */
    private suspend fun getUploadStatusForSetting(
        context: Context,
        info: PushApplyInfo
    ): Int {
        val result =  withContext(Dispatchers.IO) {
            var resultSta = -1
            val mobile = info.mobile
            val settingRecvWho = PreferenceKeys.getReceiveWhoPref()
            LogUtil.trace(TAG, "getUploadStatusForSetting() settingRecvWho=$settingRecvWho")
            //onlycontact(1)
            //contact are sure to be in the contacts list,or the contact return null
            if (settingRecvWho == 1) {
                resultSta = getUploadStatusForSettingOnlyContact(context, mobile)
            } else if (settingRecvWho == 0) {
                //accept from everyone
                resultSta = -1
            } else if (settingRecvWho == 2) {
                //never receive
                resultSta = STATUS_RECEIVE_ROLE_REFUSE
            }
            LogUtil.trace(TAG, "getUploadStatusForSetting() result=$resultSta")
            resultSta
        }
        return result
    }

    /**
     * Without the READ_CONTACTS permission the push is refused with status 17. If no contact is
     * found, or the contact's number is blank, the result is 16. A contact with a number gives -1,
     * which means accept.
     */
    private suspend fun getUploadStatusForSettingOnlyContact(
        context: Context,
        phoneNumber: String
    ): Int {
        val result = withContext(Dispatchers.IO) {
            if (context.isPermissionGranted(Manifest.permission.READ_CONTACTS)) {
                val contact =
                    ContactsUtil.getContactByNumber(context.applicationContext, phoneNumber)
                if (contact?.phoneNumber.isNullOrBlank()) {
                    //only contacts,but content is null
                    STATUS_RECEIVE_NO_SAVED_IN_ADDRESSBOOK
                } else {
                    //only contacts,content is not null
                    -1
                }
            } else {
                //always refuse
                STATUS_RECEIVE_ROLE_REFUSE
            }
        }
        return result
    }

    companion object {
        private const val TAG = "PushContentParser"

        /**
         * The allowed gap between the device clock and pushMillis, in milliseconds (60 seconds).
         */
        private const val CHECK_PUSH_TIME_THRESHOLD: Long = 60000

        /**
         * Sent as packageName in both the status upload and the remote status query.
         */
        const val CONTROL_PKG = "com.coloros.sharescreen"

        /**
         * These four codes are compared against the other side's reported status and are never
         * uploaded. Their values overlap with uploaded codes: 9 also equals STATUS_USER_SHARING,
         * and 15 also equals STATUS_PUSH_SCENE_ISINCALL.
         */
        private const val PUSH_CANT_SHARE_STATUS = 13
        private const val PUSH_INCALL_STATUS = 15
        private const val PUSH_ISBUSY_STATUS = 9
        private const val PUSH_ISRECEIVING_STATUS = 25

        private const val STATUS_USER_SHARING = 9

        /**
         * The upload of this code is the first network call, and its success gates all further
         * handling.
         */
        private const val STATUS_RECEIVE_SUC = 4
        private const val STATUS_RECEIVE_ROLE_REFUSE = 17
        private const val STATUS_PUSH_EMPTY_MOBILE = 14
        private const val STATUS_PUSH_SCENE_ISINCALL = 15
        private const val STATUS_RECEIVE_NO_SAVED_IN_ADDRESSBOOK = 16
        private const val STATUS_PUSH_TIMEOUT = 22
        private const val STATUS_PUSH_SHARETYPE_UNKNOWN = 18

        private const val STATUS_USER_ID_NOT_MATCH = 19
    }
}
