/*
 * Holds the state behind the share-starting screen and does its background work. readIntent copies
 * launch extras into shareType, isImmersive, receiverNotResponse and phoneNumber. isConfigChanged
 * compares each new Configuration with a stored baseline to decide whether the screen must be
 * redrawn; that baseline exists only after delayedSetInitConfig's delay has passed. Contacts come
 * either from the history store into contactsLiveData or from a picked Uri into
 * selectedContactLiveData. sendApply builds the apply query on the IO dispatcher, stores the
 * outcome in RequestRecordInfo and reports it to the ApplyCallback on the main thread.
 */
package com.coloros.sharescreen.connecting.initiator.viewmodel

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.compat2.BuildVersion
import app.identity.DeviceInfoProvider
import app.netresult.NetResultController
import app.network.RequestApi
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.BaseViewModel
import com.coloros.sharescreen.common.extensions.trimAll
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.permission.PermissionChecker
import com.coloros.sharescreen.common.utils.ContactsUtil
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.PreferenceKeys
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.common.utils.SystemInfoUtil
import com.coloros.sharescreen.connecting.initiator.history.ContactsHistoryManager
import com.coloros.sharescreen.connecting.initiator.netrequest.InitiatorNetRequest
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.callback.ApplyCallback
import callback.RequestResult
import com.oplus.sharescreen.domain.entities.request.AssistanceApply
import com.oplus.sharescreen.domain.entities.state.connect.InvitationResponseStatus
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import com.oplus.sharescreen.domain.entities.state.share.getMasterValueByShareType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import share.ShareStateHolder
import stats.Contact

/**
 * connectState supplies the share type sent as isMaster, deviceConfig supplies vaId and srcMobile,
 * and requestRepository performs the apply request.
 */
class StartShareViewModel(
    val connectState: ShareStateHolder,
    val deviceConfig: DeviceInfoProvider,
    val initiatorNetRequest: InitiatorNetRequest,
    private val requestRepository: RequestApi
) : BaseViewModel() {
    companion object {
        private const val KEY_SHARE_TYPE = "share_type"
        private const val KEY_IS_IMMERSIVE = "extra_for_immersive"
        private const val KEY_PHONE_NUMBER = "extra_phone_number"
        private const val KEY_RECEIVER_NOT_RESPONSE = "extra_receiver_not_response"
        private const val TAG = "StartShareViewModel"

        /**
         * Until this delay has elapsed there is no baseline, so isConfigChanged returns false for
         * every configuration.
         */
        private const val INITIAL_DELAY_MILLIS = 1000L

        private val DEFAULT_SHARE_TYPE = ShareType.UNKNOWN

        private val DEFAULT_INVITATION = InvitationResponseStatus.INVALID

        /**
         * Sent as a string in the assistanceType query parameter.
         */
        private const val ASSISTANCE_TYPE = 1

        /**
         * Sent as a string in the mediaSupportCode query parameter.
         */
        private const val MEDIA_SUPPORT_CODE = 3
    }

    /**
     * Baseline used by isConfigChanged; it stays null until delayedSetInitConfig's coroutine runs.
     */
    private var lastConfig: Configuration? = null //最后一次配置
    /**
     * Holds the FoldStateUtil.getFoldingMode() value taken when the baseline was recorded.
     */
    private var lastDisplayValue = 0 //最后一次屏幕显示值
    var receiverNotResponse = false
    var isImmersive = false
        private set
    private var contacts: ArrayList<Contact> = ArrayList()

    var phoneNumber: String = "" //当前链接手机号
    var shareType: ShareType = DEFAULT_SHARE_TYPE//当前分享类型
        private set
    var invitationStatus = DEFAULT_INVITATION

    val contactsLiveData = MutableLiveData<List<Contact>>()
    val selectedContactLiveData = MutableLiveData<Contact>()

    val progressLiveData: MutableLiveData<Int> = MutableLiveData(0)
    val secondaryProgressLiveData: MutableLiveData<Int> = MutableLiveData(0)

    fun readIntent(extras: Bundle) {
        // A missing key keeps the current value, which starts as UNKNOWN; a string that names no
        // ShareType constant makes valueOf throw IllegalArgumentException.
        shareType =
            ShareType.valueOf(
                extras.getString(KEY_SHARE_TYPE, shareType.toString())
            )
        // Absent extras leave the current values as they are, so a later bundle overwrites only
        // the keys it carries.
        isImmersive = extras.getBoolean(KEY_IS_IMMERSIVE, isImmersive)
        // The flag is ORed in, so once any bundle sets it to true, a later bundle carrying false
        // cannot clear it.
        receiverNotResponse =
            receiverNotResponse || extras.getBoolean(
                KEY_RECEIVER_NOT_RESPONSE,
                false
            )
        phoneNumber =
            extras.getString(KEY_PHONE_NUMBER, phoneNumber)
        LogUtils.debug(
            TAG,
            "readIntent() shareType=$shareType, isImmersive=$isImmersive, isReceiverNotResponse=$receiverNotResponse, currentNumber=$phoneNumber"
        )
    }

    /**
     * Record current configuration sate, and judge if it is need to reload
     */
    fun isConfigChanged(newConfig: Configuration, set: Boolean = true): Boolean {
        LogUtils.debug(
            "StartShareActivity",
            "current nightMode ${getNightModeBit(newConfig.uiMode)} current orientation ${newConfig.orientation}"
        )
        // With no baseline the method skips this block and returns false.
        lastConfig?.let {
            LogUtils.debug(
                "StartShareActivity",
                "pre ${getNightModeBit(it.uiMode)} pre orientation ${it.orientation}"
            )
            // Any single difference counts as a change; for example, a portrait baseline and a
            // landscape newConfig fail the orientation test, so the method returns true.
            if (FoldStateUtil.getFoldingMode() == lastDisplayValue
                && getNightModeBit(newConfig.uiMode) ==
                getNightModeBit(it.uiMode)
                && newConfig.orientation == it.orientation
                && newConfig.densityDpi == it.densityDpi
                && newConfig.fontScale == it.fontScale
            ) // 关于方向、折叠状态、屏幕尺寸、夜间模式、字体大小改变都需要重新绘制
            {
                return false
            }
            // When set is true the new configuration becomes the baseline, so repeating the same
            // configuration returns false. With set false the baseline is kept, and the same
            // change keeps returning true.
            if (set) {
                lastConfig = Configuration(newConfig)
                lastDisplayValue = FoldStateUtil.getFoldingMode()
            }
            return true
        }
        return false
    }

    fun delayedSetInitConfig(initConfig: Configuration) {
        // The coroutine runs in viewModelScope, so clearing the ViewModel before the delay ends
        // means no baseline is recorded. Copying the Configuration keeps later changes to the
        // caller's object out of the baseline.
        viewModelScope.launch {
            delay(INITIAL_DELAY_MILLIS)
            lastConfig = Configuration(initConfig)
            lastDisplayValue = FoldStateUtil.getFoldingMode()
        }
    }

    fun queryContactByUri(context: Context, uri: Uri?): Boolean {
        // A null uri returns false without a query. Otherwise true is returned before the lookup
        // finishes, and nothing is posted if no contact matches.
        val contactUri = uri ?: return false
        launch {
            val contact =
                ContactsUtil.queryContactByUri(context.applicationContext, contactUri)
            if (contact != null) {
                // postValue lets the update come from whatever thread the launched coroutine runs
                // on.
                selectedContactLiveData.postValue(contact)
            }
        }
        return true
    }

    fun fetchHistory(context: Context): Boolean {
        launchOnUI {
            // Runs through launchOnUI, so the LiveData is set directly with value. The method
            // returns true before the history has loaded.
            contacts = ContactsHistoryManager.getHistoryContactList(context.applicationContext) as ArrayList<Contact>
            contactsLiveData.value = contacts
        }
        return true
    }

    fun getContactList(): List<Contact> {
        // Before fetchHistory has delivered a list, this returns an empty list.
        return contactsLiveData.value ?: ArrayList()
    }

    fun getNightModeBit(uiMode: Int): Int {
        // For example, a uiMode of UI_MODE_NIGHT_YES | UI_MODE_TYPE_NORMAL gives
        // UI_MODE_NIGHT_YES, while a day mode gives 0.
        return uiMode.and(Configuration.UI_MODE_NIGHT_YES)
    }

    fun checkNotificationPermission(
        context: Context,
        checkRational: Boolean
    ): Boolean {
        // In rationale mode the result is true only on Android 13 or later, when the preference
        // flag is off and the system would not show a rationale for POST_NOTIFICATIONS.
        return if (checkRational) {
            BuildVersion.isAndroid13OrLater() &&
                    !PreferenceKeys.isRationalNotificationEnabled() &&
                    !PermissionChecker.shouldShowRationale(context, "android.permission.POST_NOTIFICATIONS")//检查通知权限
        } else {
            NotificationManagerHelper.getInstance().needsNotificationPermission()
        }
    }

    fun sendApply(
        targetPhoneNo: String,
        callback: ApplyCallback,
        onlyForLinkShare: Boolean
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The trimmed number is stored in the shared RequestRecordInfo before the map is
            // built, because targetMobile reads it back from there.
            RequestRecordInfo.roomId = targetPhoneNo.trimAll()
            val queryParams = HashMap<String, String>()
            queryParams["vaId"] = deviceConfig.getDeviceName()
            queryParams["srcMobile"] = deviceConfig.getPackageName()
            queryParams["targetMobile"] = RequestRecordInfo.roomId
            // This uses connectState's share type, not the shareType read from the intent.
            queryParams["isMaster"] =
                connectState.shareType.getMasterValueByShareType().toString()
            queryParams["onlyLinkShare"] = onlyForLinkShare.toString()
            queryParams["resolution"] =
                ScreenSizeUtils.getScreenResolutionKey(BaseApplication.getInstance())
            queryParams["assistanceType"] = ASSISTANCE_TYPE.toString()
            queryParams["senderApkVersion"] = SystemInfoUtil.getPackageVersionCode(
                BaseApplication.getInstance(),
                BaseApplication.getInstance().packageName
            ).toString()

            queryParams["mediaSupportCode"] = MEDIA_SUPPORT_CODE.toString()
            // On success the data is stored in RequestRecordInfo before onSuccess runs, so the
            // callback can read it.
            val assistanceApply = requestRepository.getAssistanceApply(queryParams)
            if (assistanceApply.isSuccess()) {
                RequestRecordInfo.assistanceApply =
                    (assistanceApply as RequestResult.Success<AssistanceApply>).data
                withContext(Dispatchers.Main) { callback.onSuccess() }
            } else {
                // Any result that is not a success is treated as Fail. The callback is told the
                // code first, then NetResultController handles the code and message, both on the
                // main thread.
                assistanceApply as RequestResult.Fail
                withContext(Dispatchers.Main) {
                    callback.onFail(assistanceApply.code)
                    NetResultController.dealFailCode(
                        assistanceApply.code,
                        assistanceApply.message
                    )
                }
            }
        }
    }

    fun removeHistory(phoneNo: String) {
        // Runs on the IO dispatcher without reporting completion, so contactsLiveData keeps the
        // removed entry until fetchHistory runs again.
        viewModelScope.launch(Dispatchers.IO) {
            ContactsHistoryManager.removePhoneNumber(phoneNo)
        }
    }

    fun addHistory(phoneNo: String) {
        // Runs on the IO dispatcher without reporting completion, so contactsLiveData does not
        // show the new entry until fetchHistory runs again.
        viewModelScope.launch(Dispatchers.IO) {
            ContactsHistoryManager.addPhoneNumber(phoneNo)
        }
    }
}
