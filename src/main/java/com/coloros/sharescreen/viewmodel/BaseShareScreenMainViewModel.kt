/*
 * Runs the sign-in and server-login flow for the screen-share main screen and publishes each stage
 * through LiveData for observers. A call to beginAuth or checkAuthorization2 leads to startAuth2,
 * which checks the stored token and, when it is valid, reaches authAndLogin. That fetches auth
 * info, stores authCode and redirectUrl, and calls doLogin2, which sends them with device details
 * to requestRepository.login and hands the outcome to doSuccess or doFailed. The global
 * RequestRecordInfo.enabled flag is shared across attempts: a failure sets it, so the next
 * valid-token attempt refreshes the token before logging in. A separate timer clears loading after
 * TIME_OUT.
 */
package com.coloros.sharescreen.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.account.TokenSource
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import com.coloros.sharescreen.AuthType
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.BaseViewModel
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.NetWorkMonitor
import com.coloros.sharescreen.common.utils.TimerUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.account.AuthInfo
import com.oplus.sharescreen.domain.entities.request.Login
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import callback.RequestResult
import share.ShareLaunchData
import share.ShareStateHolder
import java.util.Timer
import statement.StatementRepository

/**
 * The constructor is internal, so subclasses inside this module supply the account, device and
 * request dependencies.
 */
abstract class BaseShareScreenMainViewModel internal constructor(
    val connectState: ShareStateHolder,
    val connectingInfo: ShareLaunchData,
    val statementRepository: StatementRepository,
    private val accountManager: TokenSource,
    private val deviceConfig: DeviceInfoProvider,
    private val requestRepository: RequestApi,
) : BaseViewModel() {
    companion object {
        private const val TAG = "BaseShareScreenMainViewModel"
        /**
         * Delay handed to TimerUtil.createTimeoutTimer in startLoadingTimer.
         */
        private const val TIME_OUT = 20000L
    }

    /**
     * Written only by checkLoginAuthStatus2 and checkLoginState, from verifyToken.
     */
    var loggedIn = false
        private set
    /**
     * Set true only on the path that logs in without a refresh; nothing in this class resets it.
     */
    var authPending = false

    /**
     * Each startLoadingTimer call replaces this reference, and stopLoadingTimer cancels only the
     * timer stored here.
     */
    private var funcTimeOut
            : Timer? = null
    /**
     * Set true on every failure path and when there is no network; this class never sets it back
     * to false.
     */
    var authFinished = MutableLiveData(false)
    /**
     * Starts true, so checkAuthorization2 only publishes the type until checkLoginAuthStatus2 or
     * doFailed stores false.
     */
    var loginState
            : MutableLiveData<Boolean> = MutableLiveData(true)

    var authType
            : MutableLiveData<AuthType> = MutableLiveData(AuthType.AUTH_NONE)
    var loading
            : MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Posted true only when verifyToken fails but fetchToken returns a valid token.
     */
    var authResult
            : MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Consumed by doLogin2 and cleared in doSuccess, so a checkLoginAuthStatus2 login sends
     * whatever code is currently stored, initially empty.
     */
    private var authCode: String = ""
    private var redirectUrl: String = ""

    /**
     * Ignores calls while a request is loading; AUTH_NONE runs the flow without turning loading
     * on.
     */
    fun beginAuth(auType: AuthType) {
        if (loading.value == true) {
            return
        }
        if (auType != AuthType.AUTH_NONE) {
            loading.value = true
        }
        startAuth2(auType)
    }

    private fun startAuth2(type: AuthType) {
        LogUtil.info(TAG, "startAuth() auType=$type")
        viewModelScope.launch {
            // A null or false result goes to the not-logged-in branch.
            if (accountManager.verifyToken() == true) {
                val token = accountManager.loadToken()
                if (token?.isValid() == true) {
                    // A previous failure requires the token to be refreshed first.
                    if (RequestRecordInfo.enabled) {
                        val result = accountManager.refreshTokenInfo()
                        if (result?.isValid() == true) {
                            // Clears the flag once the refresh succeeds, so later attempts skip
                            // the refresh unless another failure sets it again.
                            RequestRecordInfo.enabled = false
                            authAndLogin(type)
                        } else {
                            // The coroutine runs on viewModelScope's main dispatcher, so loading
                            // can be set directly here.
                            loading.value = false
                            authType.postValue(AuthType.AUTH_FAIL)
                            authFinished.postValue(true)
                        }
                    } else {
                        authAndLogin(type)
                        authPending = true
                    }
                } else {
                    loading.value = false
                    authType.postValue(AuthType.AUTH_FAIL)
                    authFinished.postValue(true)
                }
            } else {
                LogUtil.info(TAG, "startAuth, not login")
                val token = accountManager.fetchToken()
                if (token?.isValid() == true) {
                    authResult.postValue(true)
                } else {
                    authFinished.postValue(true)
                }
            }
        }
    }

    fun startLoadingTimer() {
        LogUtil.debug(TAG, "startLoadingTimer")
        // The callback moves to the Main dispatcher before writing loading, because
        // LiveData.setValue must run on the main thread.
        funcTimeOut = TimerUtil.createTimeoutTimer(TIME_OUT) {
            LogUtil.debug(TAG, "startLoadingTimer end funcTimeOut")
            viewModelScope.launch(Dispatchers.Main) {
                loading.value = false
            }
        }
    }

    fun stopLoadingTimer() {
        LogUtil.debug(TAG, "stopLoadingTimer")
        funcTimeOut?.cancel()
    }

    fun checkAuthorization2(context: Context?, authType: AuthType) {
        if (NetWorkMonitor.isNetworkValidated(context, true)) {
            LogUtil.debug(
                TAG,
                "checkAuthorization() ${loginState.value}, ${loading.value}"
            )
            // Runs the auth flow only when not logged in; otherwise it just publishes the
            // requested type and makes no network call.
            if (loginState.value == false) {
                beginAuth(authType)
            } else {
                this.authType.value = authType
            }
        } else {
            LogUtil.debug(TAG, "No Network Connection")
            ToastUtils.showShortToast(context, R.string.no_network_share_screen_short_toast)
            // Ends the flow for observers that are waiting on authFinished.
            authFinished.value = true
        }
    }

    suspend fun checkLoginAuthStatus2(): Boolean {
        // Overwritten three lines below; the value loginState keeps is the result of
        // checkTokenValid.
        loginState.value = accountManager.isLoggedIn()
        loggedIn = accountManager.verifyToken() == true
        val authed = accountManager.checkTokenValid() == true
        loginState.value = authed
        // Uses AUTH_NONE so doLogin2 does not turn loading on for this background login.
        if (authed && NetWorkMonitor.isNetworkAvailable(BaseApplication.getInstance())) {
            accountManager.loadToken()
            doLogin2(AuthType.AUTH_NONE)
        }
        LogUtil.debug(TAG, "checkLoginAuthStatus() authed=$authed")
        return authed
    }

    suspend fun checkLoginState(): Boolean {
        return (accountManager.verifyToken() == true).also { loggedIn = it }
    }

    private fun doFailed(code: Int, message: String) {
        LogUtil.warn(TAG, "doFailed = $code, $message")
        loginState.value = false
        // Makes the next valid-token startAuth2 refresh the token before it logs in again.
        RequestRecordInfo.enabled = true
        loading.value = false
        authType.value = AuthType.AUTH_FAIL
        authFinished.value = true
    }

    private suspend fun doLogin2(type: AuthType) {
        LogUtil.debug(TAG, "doLogin() login $type")
        val params: HashMap<String, String> = HashMap()
        params["authCode"] = authCode
        params["redirectUrl"] = redirectUrl
        params["vaId"] = deviceConfig.getDeviceName()
        params["regId"] = deviceConfig.getDeviceModel()
        if (type != AuthType.AUTH_NONE) {
            loading.value = true
        }
        val result = requestRepository.login(params)
        if (result.isSuccess()) {
            // The cast relies on isSuccess being true exactly for a Success result.
            val lsResult = result as RequestResult.Success<Login>
            doSuccess(lsResult.data, type)
        } else {
            val errorResult = result as RequestResult.Fail
            doFailed(errorResult.code, errorResult.message)
        }
    }

    private fun doSuccess(data: Login, type: AuthType) {
        LogUtil.debug(TAG, "doSuccess data = $data")
        StatisticsManager.trackGrantLoginSuccess()
        // A blank mobile skips storing the token and leaves authType unchanged; for example, a
        // background AUTH_NONE login with a non-blank mobile publishes AUTH_NONE.
        if (!data.mobile.isBlank()) {
            accountManager.setAccessToken(data.mobile)
            accountManager.clearCache()
            authType.value = type
        }
        // loginState becomes true, and the failure flag is cleared, only when the package name is
        // non-blank.
        if (!deviceConfig.getPackageName().isBlank()) {
            RequestRecordInfo.enabled = false
            loginState.value = true
        }
        loading.value = false
        // Clears the code so it is sent once; redirectUrl is kept.
        authCode = ""
    }

    /**
     * Fetches the authorization info and logs in with the given auth type.
     *
     * @param type the requested authentication type.*/
    private fun authAndLogin(type: AuthType) {
        viewModelScope.launch {
            val info: AuthInfo? = accountManager.fetchAuthInfo()
            // A missing or invalid result sets the failure flag, so the next valid-token attempt
            // refreshes first.
            if (info == null || !info.isValid()) {
                authType.postValue(AuthType.AUTH_FAIL)
                loading.value = false
                authFinished.postValue(true)
                RequestRecordInfo.enabled = true
                return@launch
            }
            authCode = info.authCode
            redirectUrl = info.authUri
            deviceConfig.fetchSerialNumber()
            // With a blank device model, no login is attempted in this call; it fetches the device
            // id and stops loading.
            if (deviceConfig.getDeviceModel().isBlank()) {
                deviceConfig.fetchDeviceId()
                loading.value = false
            } else {
                doLogin2(type)
            }
        }
    }
}
