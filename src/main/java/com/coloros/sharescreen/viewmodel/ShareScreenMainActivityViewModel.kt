/*
 * Extends the shared main-screen view model with one boolean LiveData flag, handing every
 * constructor dependency unchanged to the base class.
 */
package com.coloros.sharescreen.viewmodel

import androidx.lifecycle.MutableLiveData
import app.account.TokenSource
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import share.ShareLaunchData
import share.ShareStateHolder
import statement.StatementRepository

class ShareScreenMainActivityViewModel(
    connectState: ShareStateHolder,
    connectingInfo: ShareLaunchData,
    statementRepository: StatementRepository,
    accountManager: TokenSource,
    deviceConfig: DeviceInfoProvider,
    requestRepository: RequestApi,
) : BaseShareScreenMainViewModel(
    connectState,
    connectingInfo,
    statementRepository,
    accountManager,
    deviceConfig,
    requestRepository,
) {

    val enabled = MutableLiveData(false)

    /**
     * The base cleanup runs first; the flag is then reset with value, a synchronous write that
     * needs the main thread.
     */
    override fun onCleared() {
        super.onCleared()
        enabled.value = false
    }
}
