/*
 * Holds the HTTP headers sent with requests. updateHeaders replaces the whole map with values read
 * from system info, the device id helper and the package's version code. getHeaders returns that
 * map, and if it is still empty it first adds only a JSON content type, so callers get at least
 * that header before any update.
 */
package app.net

import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.OpenIdUtil
import com.coloros.sharescreen.common.utils.SystemInfoUtil

object RequestHeaders {
    private var headers: MutableMap<String, String> = mutableMapOf()

    fun updateHeaders() {
        headers = mutableMapOf(
            "Content-Type" to "application/json; charset=utf-8",
            "model" to SystemInfoUtil.getModel(),
            "otaVersion" to SystemInfoUtil.getOtaVersion(),
            "romVersion" to SystemInfoUtil.getDisplayId(),
            "osVersion" to SystemInfoUtil.getOsVersion(),
            "androidVersion" to SystemInfoUtil.getReleaseVersion(),
            "operator" to "",
            "trackRegion" to "",
            "udId" to OpenIdUtil.getGuid(BaseApplication.getContext()),
            "uRegion" to SystemInfoUtil.getRegion(),
            "uLang" to SystemInfoUtil.getLanguage(),
            "clientVersionCode" to SystemInfoUtil.getPackageVersionCode(
                context = BaseApplication.getContext(),
                packageName = "com.coloros.sharescreen"
            ).toString(),
            "clientPackage" to "com.coloros.sharescreen",
            "appId" to "your-app-id"
        )
    }

    fun getHeaders(): Map<String, String> {
        // The same map object is returned, so this default stays in it until updateHeaders swaps
        // in a new map.
        if (headers.isEmpty()) {
            // 没有初始化请求头，先初始化默认请求头
            headers["Content-Type"] = "application/json; charset=utf-8"
        }
        return headers
    }
}
