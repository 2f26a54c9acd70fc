/*
 * Declares a Koin module that wires shared services: each single keeps one instance per Koin
 * container, built on first request, and each get() fills a constructor argument by its parameter
 * type. Declaration order does not matter, but a get() with no matching binding fails when that
 * instance is first created.
 */
package com.coloros.sharescreen.di

import app.account.JsonCallback
import app.account.TokenSource
import app.callback.ShareCallback
import com.coloros.sharescreen.backup.RestoreDataParser
import com.coloros.sharescreen.connecting.initiator.netrequest.InitiatorNetRequest
import com.coloros.sharescreen.connecting.receiver.netrequest.ReceiverNetRequest
import com.coloros.sharescreen.statemanager.ringtone.RingtoneManagerImpl
import com.oplus.sharescreen.data.account.AccountManager
import com.oplus.sharescreen.data.config.DeviceConfig
import com.oplus.sharescreen.data.ortc.ORTCManagerImpl
import com.oplus.sharescreen.data.request.RequestRepository
import com.oplus.sharescreen.data.state.ConnectStateImpl
import com.oplus.sharescreen.data.state.ShareSessionParams
import app.connect.ShareController
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import org.koin.dsl.module
import share.ShareLaunchData
import share.ShareStateHolder
import statement.StatementRepository

val appModule = module {
    // Bound only to the interface, so callers must request TokenSource; requesting AccountManager
    // itself finds no definition here.
    single<TokenSource> { AccountManager() }
    single<DeviceInfoProvider> { DeviceConfig(get()) }
    single<RequestApi> { RequestRepository(get()) }
    single<StatementRepository> { StatementRepository(get(), get()) }
    single<ShareStateHolder> { ConnectStateImpl() }
    single<ShareController> { ORTCManagerImpl() }
    single<ShareCallback> { RingtoneManagerImpl(get()) }
    // Registered under its own class rather than an interface, so callers inject
    // InitiatorNetRequest directly.
    single { InitiatorNetRequest(get(), get()) }
    single { ReceiverNetRequest(get(), get()) }
    single<ShareLaunchData> { ShareSessionParams() }
    single<JsonCallback> { RestoreDataParser(get(), get(), get(), get()) }
}
