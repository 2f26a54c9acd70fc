/*
 * Supplies the incoming-share screen with its title, content text and thumbnail as LiveData, and
 * turns a share request into a PushApplyInfo, either from a JSON push string or from an
 * InCallingInfo. buildConnectingIntent then packs that PushApplyInfo into an intent for the
 * connecting service. As a side effect, it writes the share type into the ShareStateHolder passed
 * to the constructor.
 */
package com.coloros.sharescreen.connecting.receiver.viewmodel

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.coloros.sharescreen.common.base.BaseViewModel
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.statemanager.datatransfer.VersionSupporter
import com.google.gson.Gson
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import com.oplus.sharescreen.domain.entities.state.share.getShareTypeByPushInfo
import com.oplus.sharescreen.sdk.bean.InCallingInfo
import share.ShareStateHolder

class InCallingViewModel(val connectState: ShareStateHolder) : BaseViewModel() {

    val contentText = MutableLiveData<String>()
    val titleText = MutableLiveData<String>()
    val thumbnail = MutableLiveData<Bitmap>()

    var deviceName: String = ""
    var pushContent: String = ""
    var connectType: Int = -1
    var mode: Int = 1

    /**
     * A LiveData with no value posted yet reads as null, so callers get an empty string instead.
     */
    fun getContentTextOrEmpty(): String {
        return contentText.value ?: ""
    }

    fun getTitleTextOrEmpty(): String {
        return titleText.value ?: ""
    }

    fun buildConnectingIntent(context: Context, contentInfo: PushApplyInfo): Intent {
        // This writes to the shared state holder, so connectState changes as soon as the intent is
        // built, whether or not it is ever sent.
        connectState.shareType = getShareTypeByPushInfo(contentInfo.isMaster)
        return Intent(ACTION_CONNECTING_SERVICE).apply {
            // Setting the package limits delivery to components inside this app.
            `package` = context.packageName
            putExtras(Bundle().apply {
                putParcelable(KEY_CONTENT_INFO, contentInfo)
            })
        }
    }

    fun toPushApplyInfo(info: InCallingInfo): PushApplyInfo {
        // The arguments are positional; the empty strings fill the third and fifth slots, which
        // InCallingInfo has no value for.
        return PushApplyInfo(
            info.instructionIdInfo,
            info.statusInstructionIdInfo,
            "",
            info.roomIdInfo,
            "",
            info.resolutionInfo,
            info.type
        )
    }

    fun parsePushContent(pushContent: String): PushApplyInfo? {
        return try {
            Gson().fromJson(pushContent, PushApplyInfo::class.java)
        } catch (exception: Exception) {
            LogUtils.error(TAG, "parsePushContentInfo exception: $exception")
            null
        }
    }

    // 2 when the type carries the remote-control flag, otherwise 1
    fun mapShareType(type: Int): Int {
        return if (VersionSupporter.supportsRemoteControl(type)) {
            2
        } else {
            1
        }
    }

    companion object {
        private const val TAG = "InCallingViewModel"
        private const val ACTION_CONNECTING_SERVICE = "sharescreen.intent.action.CONNECTING_SERVICE"
        /**
         * The PushApplyInfo parcel is stored under this key, and the receiver must read it with
         * the same key.
         */
        private const val KEY_CONTENT_INFO = "content_info"
    }
}
