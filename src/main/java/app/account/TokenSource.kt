/*
 * Declares the account token contract: account ID and token properties, suspend calls that fetch,
 * refresh, load or verify tokens and auth info, and plain calls that set values or clear the cache
 * and session.
 */
package app.account

import com.oplus.sharescreen.domain.entities.account.AuthInfo
import com.oplus.sharescreen.domain.entities.account.TokenInfo

/**
 * 账户相关的接口。
 */
interface TokenSource {

    /**
     * 获取账户ID。
     */
    val accountId: String

    /**
     * 获取访问令牌。
     */
    val accessToken: String

    /**
     * 获取刷新令牌。
     */
    val refreshToken: String

    fun clearCache()

    fun setAccessToken(accessToken: String)

    /**
     * Returns a nullable Boolean, so callers must handle null as well as true and false.
     */
    suspend fun checkTokenValid(): Boolean?

    suspend fun fetchToken(): TokenInfo?

    suspend fun refreshTokenInfo(): TokenInfo?

    suspend fun verifyToken(): Boolean?

    fun isLoggedIn(): Boolean

    suspend fun loadToken(): TokenInfo?

    fun clearSession()

    fun setAccountId(accountId: String)

    suspend fun fetchAuthInfo(): AuthInfo?
}
