/*
 * Adds the LiveData state the main screen observes (sharing switch, permission-check status,
 * sharing mode) to the shared main-screen view model, plus thin accessors over preference values
 * held in PreferenceKeys. Nothing is cached here: each preference getter reads PreferenceKeys on
 * every call, and each setter writes straight through, so a value set by one method is what its
 * paired getter returns next.
 */
package com.coloros.sharescreen.viewmodel

import androidx.lifecycle.MutableLiveData
import app.account.JsonCallback
import app.account.TokenSource
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.PreferenceKeys
import com.coloros.sharescreen.common.utils.SystemInfoUtil
import share.ShareLaunchData
import share.ShareStateHolder
import statement.StatementRepository

class ShareScreenMainViewModel(
    connectState: ShareStateHolder,
    connectingInfo: ShareLaunchData,
    statementRepository: StatementRepository,
    accountManager: TokenSource,
    deviceConfig: DeviceInfoProvider,
    requestRepository: RequestApi,
    val restoreDataParser: JsonCallback,
) : BaseShareScreenMainViewModel(
    connectState,
    connectingInfo,
    statementRepository,
    accountManager,
    deviceConfig,
    requestRepository,
) {

   // Start enabled = false
    val sharingEnabled: MutableLiveData<Boolean> = MutableLiveData(false)

    // permission check status
    val permissionStatus: MutableLiveData<CheckPermissionStatus> = MutableLiveData(CheckPermissionStatus.INVALID)

    val sharingMode: MutableLiveData<Int> = MutableLiveData(-1)

    /**
     * Prefixes V to the installed package's version name, so a version name of 3.1.0 gives V3.1.0.
     */
    fun getVersionTag() : String {
        return "V${SystemInfoUtil.getPackageVersionName(BaseApplication.instance,
                BaseApplication.instance.packageName)}"
    }

    /**
     * isConfigEnabled and setConfigFlag share lastGoSettingPref.
     */
    fun isConfigEnabled(): Boolean {
        return PreferenceKeys.lastGoSettingPref
    }

    fun setConfigFlag(flag: Boolean) {
        PreferenceKeys.lastGoSettingPref = flag
    }

    /**
     * setConfigToggle writes hideNotificationPref, which isConfigured reads back.
     */
    fun setConfigToggle(toggle: Boolean) {
        PreferenceKeys.hideNotificationPref = toggle
    }

    fun getSharingConfig(): Int {
        return PreferenceKeys.receiveWhoPref
    }

    fun setSharingConfig(select: Int) {
        PreferenceKeys.receiveWhoPref = select
    }

    fun isConfigured(): Boolean {
        return PreferenceKeys.hideNotificationPref
    }

    /**
     * INVALID is the starting value of permissionStatus; SHOW_TO_OPEN is the only other status.
     */
    enum class CheckPermissionStatus {
        INVALID,

        SHOW_TO_OPEN,
    }


}
