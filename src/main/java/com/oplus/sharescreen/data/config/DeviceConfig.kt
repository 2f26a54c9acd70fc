/*
 * Supplies device identifiers from two values cached in shared preferences and from the token
 * source. The suspending fetch methods query their sources with retries and store the results in
 * the cache. The plain getters only read the cache or the tokens, so they return the preference
 * defaults until the matching fetch has stored a value.
 */
package com.oplus.sharescreen.data.config

import app.account.TokenSource
import app.identity.DeviceInfoProvider
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.OpenIdUtil
import com.coloros.sharescreen.common.utils.SharePreference
import pushsource.PushInfoSourceImpl
import kotlinx.coroutines.delay
import pushinfo.PushInfoProvider

class DeviceConfig(private val accountManager: TokenSource) : DeviceInfoProvider {

  companion object {
    private const val TAG = "DeviceConfig"

    private const val DUID_KEY = "sp_duid"
    private const val REG_ID_KEY = "sp_reg_id"
  }

  private val spDuidPreference = SharePreference<String>(DUID_KEY, "")
  private val spRegIdPreference = SharePreference<String>(REG_ID_KEY, "")

  private val pushInfoSource: PushInfoProvider = PushInfoSourceImpl()

  private var spDuid: String by spDuidPreference
  private var spRegId: String by spRegIdPreference

  override suspend fun fetchDeviceId(): String {
    var regId = spRegId
    val hasRegId = regId.isNotBlank()
    LogUtils.debug(TAG, "initRegisterRegId() ${hasRegId}")

    // Always asks the push service again; the stored id is only returned if every attempt fails.
    var unSuccessCount = 0
    // Each invalid result waits 1000 ms, so five failures add about five seconds before the method
    // returns.
    while (unSuccessCount < 5) {
      val pushInfo = pushInfoSource.fetchPushInfo()
      if (pushInfo.isValid()) {
        regId = pushInfo.id
        spRegId = regId
        break
      } else {
        delay(1000)
        unSuccessCount++
      }
    }

    return regId
  }

  override suspend fun fetchSerialNumber(): String {
    var duid = spDuid
    val hasDuid = duid.isNotBlank()

    LogUtils.debug(TAG, "initDuid() ${hasDuid}")

    // A cached non-blank duid is returned without calling OpenIdUtil. Otherwise there are up to
    // five attempts 200 ms apart, adding at most about one second of delay.
    if (!hasDuid) {
      var unSuccessCount = 0
      while (unSuccessCount < 5) {
        duid = OpenIdUtil.getDuid(BaseApplication.getInstance())
        if (duid.isNotBlank()) {
          break
        } else {
          delay(200)
          unSuccessCount++
        }
      }

      // Falls back to a reserved id when no duid could be obtained.
      if (duid.isBlank()) {
        duid = OpenIdUtil.reservedDuid
      }
      // The reserved fallback is stored too, so later calls return it without retrying.
      spDuid = duid
    }
    return duid
  }

  override suspend fun fetchUserName(): String {
    val accountManager = accountManager
    // refreshToken is read only after loadToken has been called.
    accountManager.loadToken()
    return accountManager.refreshToken
  }

  /**
   * Returns the cached duid without fetching it.
   */
  override fun getDeviceName(): String {
    return spDuid
  }

  override fun getDeviceModel(): String {
    return spRegId
  }

  /**
   * Reads refreshToken without calling loadToken first, unlike fetchUserName.
   */
  override fun getOsVersion(): String {
    return accountManager.refreshToken
  }

  override fun getPackageName(): String {
    return accountManager.accessToken
  }

}
