/*
 * Adapts the signed-in account SDK to TokenSource. The account id and the mobile, which is
 * returned as accessToken, persist in shared preferences through SharePreference delegates. The
 * SDK token and auth code are read live from the signed-in account. A volatile TokenInfo cache is
 * filled by fetchToken, reused by loadToken, and dropped by clearCache, refreshTokenInfo and
 * clearSession.
 */
package com.oplus.sharescreen.data.account

import app.account.TokenSource
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.SharePreference
import com.heytap.msp.sdk.account.AccountAgent
import com.oplus.sharescreen.domain.entities.account.AuthInfo
import com.oplus.sharescreen.domain.entities.account.TokenInfo

/**
 * The account signed in through the account SDK. The SDK gives the account id, the token the
 * server knows the account by, and the auth code for login; the mobile the server bound to the
 * account at login is kept here (accessToken).
 */
class AccountManager : TokenSource {

    companion object {
        private const val TAG = "AccountManager"
    }

    /**
     * An empty default counts as unset, so accountId falls back to the SDK user id.
     */
    private var spAccountId: String by SharePreference("sp_account_id", "")
    private var spMobile: String by SharePreference("sp_account_mobile", "")

    /**
     * Volatile, so a token written by fetchToken on one thread is visible to loadToken on another.
     */
    @Volatile
    private var cachedToken: TokenInfo? = null

    override val accountId: String
        get() = spAccountId.ifBlank { AccountAgent.getSignInAccount()?.userId ?: "" }

    override val accessToken: String
        get() = spMobile

    override val refreshToken: String
        get() = AccountAgent.getSignInAccount()?.token ?: ""

    override fun clearCache() {
        cachedToken = null
    }

    override fun setAccessToken(accessToken: String) {
        spMobile = accessToken
    }

    override suspend fun checkTokenValid(): Boolean? {
        // Never null. It is true only when the SDK reports a login and setAccessToken has stored a
        // non-blank mobile.
        return AccountAgent.isLogin() && accessToken.isNotBlank()
    }

    override suspend fun fetchToken(): TokenInfo? {
        // Null when no account is signed in. The cache is then cleared too, so the next loadToken
        // asks the SDK again.
        val token = AccountAgent.getSignInAccount()?.let { TokenInfo(it.token) }
        cachedToken = token
        LogUtils.debug(TAG, "fetchToken() $token")
        return token
    }

    override suspend fun refreshTokenInfo(): TokenInfo? {
        clearCache()
        return fetchToken()
    }

    override suspend fun verifyToken(): Boolean? {
        // Checks only that the SDK token is non-blank. No server call is made.
        return refreshToken.isNotBlank()
    }

    override fun isLoggedIn(): Boolean {
        return AccountAgent.isLogin()
    }

    override suspend fun loadToken(): TokenInfo? {
        // Returns the cached token if there is one; otherwise fetchToken asks the SDK and caches
        // the result.
        return cachedToken ?: fetchToken()
    }

    override fun clearSession() {
        // Blanking both preferences makes checkTokenValid false until setAccessToken is called
        // again.
        spAccountId = ""
        spMobile = ""
        clearCache()
    }

    override fun setAccountId(accountId: String) {
        spAccountId = accountId
    }

    override suspend fun fetchAuthInfo(): AuthInfo? {
        // Null when no account is signed in; otherwise the auth code comes from the SDK account.
        return AccountAgent.getSignInAccount()?.let { AuthInfo(it.authCode, "") }
    }
}
