package com.heytap.httpdns.command

import android.net.Uri
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.env.HeaderField

/**
 * Carries out the commands the HTTP DNS service sends in the TAP-GSLB response header and tells it,
 * in the request header of the same name, which command versions this device has seen.
 *
 * A header holds commands separated by ';', each "scope,version,action": scope "h" for the host
 * of the request or "g" for all hosts, and one of the actions refresh_dns (fetch the host's
 * addresses again), local_dns / http_dns (resolve the host locally from now on, or through HTTP
 * DNS again) and refresh_white (fetch the white list again). A command runs only when its version
 * is newer than the last one of its scope.
 */
class GslbHandler(private val core: HttpDnsCore) {

    companion object {
        const val KEY_GSLB_CMD_VER_GLOBAL = "gslb_cmd_ver_global"
        const val KEY_GSLB_CMD_VER_HOST = "gslb_cmd_ver_host_"
    }

    fun getVersionForHeader(host: String): Map<String, String> =
        mapOf(HeaderField.HEYTAP_GSLB to core.deviceResource.tapGlsbVersion(host))

    fun handleCommandAsync(url: String, header: String) {
        core.deviceResource.ioExecutor.execute { handleCommand(url, header) }
    }

    private fun handleCommand(url: String, header: String) {
        val host = Uri.parse(url).host ?: return
        val sp = core.deviceResource.spConfig
        header.split(';').map { it.trim().split(',') }.filter { it.size == 3 }.forEach { (scope, versionText, action) ->
            val version = versionText.trim().toLongOrNull() ?: return@forEach
            val key = if (scope.trim() == "g") KEY_GSLB_CMD_VER_GLOBAL else KEY_GSLB_CMD_VER_HOST + host
            if (version <= sp.getLong(key, 0L)) return@forEach
            sp.edit().putLong(key, version).apply()
            core.deviceResource.logger.i("GslbHandler", "command $action v$version for $host")
            when (action.trim()) {
                "refresh_dns" -> core.dnsCombineLogic?.refreshDnUnitAndDnsList(host, false, true, true)
                "local_dns" -> sp.edit().putBoolean(HeaderField.KEY_GSLB_FORCE_LOCAL_DNS + host, true).apply()
                "http_dns" -> sp.edit().remove(HeaderField.KEY_GSLB_FORCE_LOCAL_DNS + host).apply()
                "refresh_white" -> core.refreshWhiteList(true, true)
            }
        }
    }
}
